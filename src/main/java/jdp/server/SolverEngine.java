/*
 * Abstract base for a solver engine. It keeps a SolverHandle plus hand, tree file path and current
 * node id as state that subclasses share. Every engine operation has an empty default that does
 * nothing or returns null. Results travel through CommandResultCallable callbacks, and most
 * overloads also take a separate error callback.
 */
package jdp.server;

public abstract class SolverEngine {
    protected SolverHandle solverHandle;
    protected String current_hand = null;
    /**
     * Read by getCurrentFilePath, but nothing in this class assigns it, so it stays null until a
     * subclass sets it.
     */
    protected String tree_path = null;
    protected String current_node = null;

    public void setSolverHandle(SolverHandle solverHandle) {
        this.solverHandle = solverHandle;
    }


    public String getCurrentNodeId() {
        return current_node;
    }

    /**
     * Replaces the id with no check, so null is accepted and getCurrentNodeId then returns null.
     */
    public void updateCurrentNodeId( String value) {
        current_node = value;

    }

    public String getCurrentFilePath() {
        return tree_path;
    }


    public void loadTree(String hand, String tree, CommandResultCallable callBack, CommandResultCallable errorCallBack) {

    }


    public void getEffectiveStack(CommandResultCallable callBack, CommandResultCallable errorCallBack) {
    }


    public String getNode(String nodeId, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
        return null;

    }


    public String getCurrentNode(CommandResultCallable callBack) {
        return null;

    }


    public void getEnvDetails(String nodeId, String position, CommandResultCallable callBack, CommandResultCallable errorCallBack) {

    }


    public void getStrategy(String nodeId, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
    }


    public void getChildren(String nodeId, CommandResultCallable callBack, CommandResultCallable errorCallBack) {

    }


    /**
     * These overloads take no error callback and, like the others here, do nothing unless
     * overridden.
     */
    public String getNode(String nodeId, CommandResultCallable callBack) {
        return null;
    }


    public void getStrategy(String nodeId, CommandResultCallable callBack) {

    }


    public void loadCurrentTree(CommandResultCallable callBack, CommandResultCallable errorCallBack) {
    }


    public void setRecalc(String commandDetails, CommandResultCallable callBack, CommandResultCallable errorCallBack) {

    }


    public void getChildren(String nodeId, CommandResultCallable callBack) {

    }

}
