/*
 * Holds one entry of request history: the enemy actions sent, the request type, the chosen enemy
 * action, and either one response action or a response list. Each constructor fills only one of
 * the two response forms and leaves the other null, so readers must check which getter holds data.
 * setResponseAction can add the single response after construction.
 */
package jdp.strategy_managers;

import java.util.List;

import jdp.general_elements.Action;

public class RequestHistoryItem {
    private List<Action> enemy_actions;
    private Action response_action;
    private Action selected_enemy_action;
    private List<Action> response_action_list;
    private String request_type;

    /**
     * Single-response form; the response list stays null.
     */
    public RequestHistoryItem(List<Action> enemyActions, Action responseAction, Action selectedEnemyAction, String requestType) {
        this.enemy_actions = enemyActions;
        this.response_action = responseAction;
        this.selected_enemy_action = selectedEnemyAction;
        this.request_type = requestType;
    }

    /**
     * List-response form; the single response stays null until setResponseAction is called.
     */
    public RequestHistoryItem(List<Action> enemyActions, List<Action> responseActionList, Action selectedEnemyAction, String requestType) {
        this.enemy_actions = enemyActions;
        this.response_action_list = responseActionList;
        this.selected_enemy_action = selectedEnemyAction;
        this.request_type = requestType;
    }

    public List<Action> getEnemyActions() {
        return this.enemy_actions;
    }

    public void setResponseAction(Action responseAction) {
        this.response_action = responseAction;
    }

    public Action getResponseAction() {
        return this.response_action;
    }

    public List<Action> getResponseActionList() {
        return this.response_action_list;
    }

    public Action getSelectedEnemyAction() {
        return this.selected_enemy_action;
    }

    public String getRequestType() {
        return this.request_type;
    }
}
