/*
 * Represents one pooled slot of local helper apps: the port and launch .bat file for each of the
 * reader, engine and solver, plus whether the slot is free. QsolverManager creates slots, clears
 * open when it hands one out, and sets it again when openApps returns the slot.
 */
package jdp.river_recalculate;

public class QSolverApps {

    /**
     * Ports are held as strings and are used only inside URLs, .bat file names and the netstat
     * command.
     */
    String qSolverPort;

    String qEngineBatFile;

    String qSolverBatFile;

    String qReaderBatFile;
    String qReaderPort;

    String qEnginePort;

    boolean open;

    public String getqReaderPort() {
        return qReaderPort;
    }

    public void setqReaderPort(String qReaderPort) {
        this.qReaderPort = qReaderPort;
    }

    public String getqReaderBatFile() {
        return qReaderBatFile;
    }

    public void setqReaderBatFile(String qReaderBatFile) {
        this.qReaderBatFile = qReaderBatFile;
    }

    public String getqSolverPort() {
        return qSolverPort;
    }

    public void setqSolverPort(String qSolverPort) {
        this.qSolverPort = qSolverPort;
    }

    public String getqEngineBatFile() {
        return qEngineBatFile;
    }

    public void setqEngineBatFile(String qEngineBatFile) {
        this.qEngineBatFile = qEngineBatFile;
    }

    public String getqEnginePort() {
        return qEnginePort;
    }

    public void setqEnginePort(String qEnginePort) {
        this.qEnginePort = qEnginePort;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getqSolverBatFile() {
        return qSolverBatFile;
    }

    public void setqSolverBatFile(String qSolverBatFile) {
        this.qSolverBatFile = qSolverBatFile;
    }
}
