/*
 * Carries one solver reply: an error flag and message, a list of hand strings, a list of Node
 * entries, an array of base64 range strings and a path list. It also holds strategy-path and
 * file-path strings that only the setters fill. Each Node pairs a name and type with one overall
 * strategy and EV value, plus per-hand arrays of both that are read by position. Both classes only
 * store and return what they are given.
 */
package jdp.strategy_helpers;

import java.util.List;
import java.util.Objects;

public class QSolverResponse {
    boolean is_error;
    String message;

    List<String> hands;
    List<Node> nodes;
    String[] ranges_base64;
    List<String> path;

    public QSolverResponse() {
    }

    /**
     * Stores the given list and array references as they are, and leaves strategyPath and filePath
     * null.
     */
    public QSolverResponse(boolean is_error, String message, List<String> hands, List<Node> nodes, String[] ranges_base64, List<String> path) {
        this.is_error = is_error;
        this.message = message;
        this.hands = hands;
        this.nodes = nodes;
        this.ranges_base64 = ranges_base64;
        this.path = path;
    }

    public String getStrategyPath() {
        return strategyPath;
    }

    public void setStrategyPath(String strategyPath) {
        this.strategyPath = strategyPath;
    }

    String strategyPath;


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    String filePath;

    public boolean isIs_error() {
        return is_error;
    }

    public void setIs_error(boolean is_error) {
        this.is_error = is_error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getHands() {
        return hands;
    }

    public void setHands(List<String> hands) {
        this.hands = hands;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public String[] getRanges_base64() {
        return ranges_base64;
    }

    public void setRanges_base64(String[] ranges_base64) {
        this.ranges_base64 = ranges_base64;
    }

    public List<String> getPath() {
        return path;
    }

    public void setPath(List<String> path) {
        this.path = path;
    }

    /**
     * The no-argument constructor leaves fields at null, false and 0.0, so the per-hand arrays may
     * be null.
     */
    public static class Node {
        String name;
        boolean is_ev;
        String type;
        double strategy;
        double[] hands_strategy;
        double ev;
        double[] hands_ev;

        public Node() {
        }

        public Node(String name, boolean is_ev, String type, double strategy, double[] hands_strategy, double ev, double[] hands_ev) {
            this.name = name;
            this.is_ev = is_ev;
            this.type = type;
            this.strategy = strategy;
            this.hands_strategy = hands_strategy;
            this.ev = ev;
            this.hands_ev = hands_ev;
        }

        /**
         * Indexes the array directly. A null array throws NullPointerException, and an index
         * outside it throws ArrayIndexOutOfBoundsException.
         */
        public double getHandStrategy(int handIndex) {
            return hands_strategy[handIndex];
        }

        public double getEv(int handIndex) {
            // Returns -1.0 when no per-hand EV array is present, and a caller cannot tell that
            // apart from a stored -1.0. An out-of-range index still throws.
            return (Objects.isNull(hands_ev) ? -1.0 : hands_ev[handIndex]);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIs_ev() {
            return is_ev;
        }

        public void setIs_ev(boolean is_ev) {
            this.is_ev = is_ev;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public double getStrategy() {
            return strategy;
        }

        public void setStrategy(double strategy) {
            this.strategy = strategy;
        }

        /**
         * Returns the stored array itself, so writes through it change the Node.
         */
        public double[] getHands_strategy() {
            return hands_strategy;
        }

        public void setHands_strategy(double[] hands_strategy) {
            this.hands_strategy = hands_strategy;
        }

        public double getEv() {
            return ev;
        }

        public void setEv(double ev) {
            this.ev = ev;
        }

        public double[] getHands_ev() {
            return hands_ev;
        }

        public void setHands_ev(double[] hands_ev) {
            this.hands_ev = hands_ev;
        }
    }
}
