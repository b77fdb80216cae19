/*
 * Hands out slots of local-port helper apps and starts or stops those apps through Windows batch
 * files and shell commands. getQSolverApps takes a free slot or creates one with the next ports.
 * The start methods launch an app's .bat file and poll its port until it answers, and openApps
 * puts a slot back. One shared instance guards the slot list with synchronized methods, while the
 * start and stop methods are unsynchronised and act per port.
 */
package jdp.river_recalculate;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import jdp.server.Main;

public class QsolverManager {

    private static QsolverManager INSTANCE;
    private List<QSolverApps> qSolverApps;

    /**
     * Next ports for a new slot. Each creation moves all three up by one, so the first slot gets
     * solver 7600, engine 7800 and reader 7001, and the second gets 7601, 7801 and 7002.
     */
    private int nextQsolverPort;
    private int nextEnginePort;
    private int nextReaderPort = 7001;

    private String qsolverFolder;
    private final HttpClient client;

    private QsolverManager() {
        nextQsolverPort = 7600;
        nextEnginePort = 7800;
        qSolverApps = new ArrayList<>();
        qsolverFolder = Main.prop.getProperty("qsolver_folder_path");
        client = HttpClient.newHttpClient();
    }

    public static synchronized QsolverManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QsolverManager();
        }
        return INSTANCE;
    }

    public synchronized QSolverApps getQSolverApps() {

        // Reuses the first slot whose open flag is set and clears the flag here, so no other
        // caller gets the same slot until openApps.
        Optional<QSolverApps> qSolverApp = qSolverApps.stream().filter(QSolverApps::isOpen).findFirst();
        if (qSolverApp.isPresent()) {
            qSolverApp.get().setOpen(false);
            return qSolverApp.get();
        }

        QSolverApps newQSolverApp = new QSolverApps();
        newQSolverApp.setqReaderPort(String.valueOf(nextReaderPort));
        newQSolverApp.setqSolverPort(String.valueOf(nextQsolverPort));
        newQSolverApp.setqEnginePort(String.valueOf(nextEnginePort));

        newQSolverApp.setqReaderBatFile(createBat("QReaderHttp", String.valueOf(nextReaderPort), false));
        newQSolverApp.setOpen(false);

        qSolverApps.add(newQSolverApp);

        nextEnginePort++;
        nextQsolverPort++;
        nextReaderPort++;

        return newQSolverApp;
    }

    public void startQreader(QSolverApps qSolverApps) {
        // Any HTTP answer on the port counts as running, so an already started reader is reused.
        // Otherwise whatever still listens on that port is killed before relaunching.
        if (appActive(qSolverApps.getqReaderPort())) {
            return;
        }

        closeAppOnPort(qSolverApps.getqReaderPort());
        runBatFile(qSolverApps.getqReaderBatFile(), qSolverApps.getqReaderPort());
    }

    public void startEngine(QSolverApps qSolverApps) {
        if (appActive(qSolverApps.getqEnginePort())) {
            return;
        }

        closeAppOnPort(qSolverApps.getqEnginePort());
        runBatFile(qSolverApps.getqEngineBatFile(), qSolverApps.getqEnginePort());
    }

    /**
     * Unlike the other two starters, this one does not probe first. RiverRecalculateService kills
     * the solver after each use, so every call launches it anew.
     */
    public void startQsolver(QSolverApps qSolverApps) {
        runBatFile(qSolverApps.getqSolverBatFile(), qSolverApps.getqSolverPort());
    }

    public void openApps(QSolverApps qSolverApps) {
        qSolverApps.setOpen(true);
    }

    /**
     * Writes a two-line .bat file in the working directory. For ("QReaderHttp", "7001", false) it
     * creates QReaderHttp_7001.bat, whose second line is "cmd /c start QReaderHttp -p 7001"; when
     * server is true, -server replaces -p.
     */
    public String createBat(String appName, String port, boolean server) {
        try {
            String fileName = appName + "_" + port + ".bat";

            FileWriter myWriter = new FileWriter(fileName);
            myWriter.write("cd " + qsolverFolder);
            myWriter.append(System.lineSeparator());
            myWriter.append("cmd /c start " + appName + (server ? " -server " : " -p ") + port);
            myWriter.close();
            return fileName;
        } catch (IOException e) {
            throw new RuntimeException("Failed to create .bat file");
        }
    }

    public void closeAppOnPort(String port) {
        // Finds netstat lines containing ":<port>" and LISTENING, takes the fifth column as the
        // process id and force-kills it. exec does not wait, so the kill may still be running when
        // this method returns.
        String[] command = new String[] {
                "cmd",
                "/c",
                "for /f \"tokens=5\" %a in ('netstat -aon ^| find \":" + port + "\" ^| find \"LISTENING\"') do taskkill /f /pid %a" };
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void runBatFile(String batFileName, String port) {
        try {
            Runtime.getRuntime().exec(batFileName);
        } catch (IOException e) {
            throw new RuntimeException("Failed to start " + batFileName);
        }

        HttpRequest httpRequest = getHttpRequest(port);
        // Polls up to 30 times with a 100 ms pause, and each probe itself times out after 100 ms.
        // A launch therefore gets roughly three to six seconds before it is reported as failed.
        for (int i = 0; i < 30; i++) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (appActive(httpRequest)) {
                return;
            }
        }
        throw new RuntimeException("App did not start: " + batFileName);
    }

    private boolean appActive(String port) {
        return appActive(getHttpRequest(port));
    }

    /**
     * Any response, even an error status, means the app is up. A refused connection, a timeout, or
     * the null request built for a null port all return false.
     */
    private boolean appActive(HttpRequest httpRequest) {
        try {
            client.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private HttpRequest getHttpRequest(String port) {
        if (Objects.isNull(port)) {
            return null;
        }

        return HttpRequest.newBuilder()
                .uri(URI.create("http://localhost:" + port))
                .version(HttpClient.Version.HTTP_1_1)
                .header("Accept", "application/json")
                .GET()
                .timeout(Duration.ofMillis(100))
                .build();
    }
}
