/*
 * Flags an action list as suspicious when any CHECK has a probability under 3 and a negative EV,
 * returning a warning string or an empty string.
 */
package jdp.team_play;

import java.util.List;

import jdp.general_elements.Action;

public class JdpStrategy {

    public static String checkSuspicionAction(List<Action> actions) {
        if (actions.stream().anyMatch(item ->
                "CHECK".equals(item.action_code) && item.getProbability().intValue() < 3 && item.getEvValue() < 0)) {
            return "  !!! ACHTUNG !!! ACHTUNG !!! SUSPICIOUS ACTION !!!";
        }
        return "";
    }

}
