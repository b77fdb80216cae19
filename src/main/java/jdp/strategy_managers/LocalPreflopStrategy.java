/*
 * Picks preflop decisions by finding a solver text file for the current table situation and node,
 * reading the row for the held hand, and turning its columns into Action objects with
 * probabilities and EV values. processLoading must run first to build the four hand keys.
 * getActionList then resolves a path through one of three directory layouts chosen by
 * configuration, and loads the file. processGetNextAction folds enemy actions into the situation
 * string and sub directory, then processGetNextActionLocal walks the tree: enemy nodes are matched
 * and recursed, hero nodes return the full list or a random pick. The first data root that yields
 * a loaded file is cached for all later lookups, and current_sub_directory is only ever appended
 * to.
 */
package jdp.strategy_managers;

import static jdp.utils.LogLevel.ERROR;
import static jdp.utils.LogLevel.INFO;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jdp.general_elements.Action;
import jdp.general_elements.PlayerHolder;
import jdp.server.CommandResultCallable;
import jdp.server.Main;
import jdp.strategy_helpers.TableSituationConverter;
import jdp.team_play.PreFlopTeamPlayService;
import jdp.utils.ActionCallable;
import jdp.utils.ActionListCallable;
import jdp.utils.Logger;

public class LocalPreflopStrategy extends StrategyManager {

    /**
     * Lookup keys for the held cards, built by processLoading; a file row matches when it starts
     * with any of them. For hand_1 "Ah" and hand_2 "Kh" they are "AhKh", "KhAh", "AKs" and "KAs".
     * With "Ah" and "Kd" the last two are "AKo" and "KAo". When both first characters match, as
     * with "Ah" and "Ad", the last two stay "AA" with no suffix.
     */
    private String hand_string_1;
    private String hand_string_2;
    private String hand_string_3;
    private String hand_string_4;

    /**
     * Path tail placed below the situation directory. Each segment is added with a leading slash,
     * both from situation changes in processGetNextAction and from matched raise-range
     * directories. Empty means the first decision of the hand, which changes which candidate paths
     * the lookups try.
     */
    private String current_sub_directory = "";

    /**
     * Full path of the strategy file chosen by the last loadFile call. It is used in error
     * messages and to build the file name shown by getAdditionalInformation.
     */
    private String current_path_text = "";

    /**
     * Column index of the first EV column in the current file's header. Columns before it hold
     * probabilities and columns from it on hold EV values. It is reset to null on each file load.
     */
    private Integer ev_index = null;
    /**
     * Node id of the action passed to the last loadFile call. It is set before the file is read,
     * so it holds even when reading fails.
     */
    private String nodeIdForAAHand = null;

    /**
     * Prefix put in front of the status text. The data-path getters set it when friendly players
     * are counted, and nothing in this class resets it.
     */
    private String teamPlayComment = "";
    /**
     * Status text set by getPathSetup1 when the no-limp file is used. While it is non-null,
     * getAdditionalInformation returns it unchanged. getPathSetup1 clears it at the start of each
     * call.
     */
    private String preflopPathComment = null;

    /**
     * Data root cached after the first successful file read. Once it is set, both data-path
     * getters return it and skip their own selection.
     */
    private String foundPreflopDataPath = null;
    /**
     * Data root of the most recent path candidate. loadActionsFromFile copies it into
     * foundPreflopDataPath only while that field is still null.
     */
    private String tempFoundPreflopDataPath = null;

    /**
     * Starts with a fresh PlayerHolder and the pre-flop team play service, and keeps the previous
     * manager in the inherited field.
     */
    public LocalPreflopStrategy(StrategyManager previousStrategy) {
        super(new PreFlopTeamPlayService());
        this.playerHolder = new PlayerHolder();
        this.previousStrategyManager = previousStrategy;
    }

    public String getNodeIdForAAHand() {
        return nodeIdForAAHand;
    }

    public List<Action> getActionList(){
        return action_list;
    }

    public String getCurrent_path_text() { return current_path_text; }

    /**
     * Builds the four hand keys from the two cards, then passes the status text to callBack. Any
     * exception from the callback or from building the text is rethrown as a StrategyException
     * carrying only its message. Each card string needs at least two characters, or substring
     * throws.
     */
    @Override
    public boolean processLoading(CommandResultCallable callBack,CommandResultCallable errorCallBack) throws StrategyException, PreflopFileException {
        Logger.log(INFO,"PreflopStrategy","Loading strategy "+current_table_set.getSituation());
        this.hand_string_1 = current_table_set.hand_1 + current_table_set.hand_2;
        this.hand_string_2 = current_table_set.hand_2 + current_table_set.hand_1;
        this.hand_string_3 = current_table_set.hand_1.charAt(0)+ current_table_set.hand_2.substring(0,1);
        this.hand_string_4 = current_table_set.hand_2.charAt(0)+ current_table_set.hand_1.substring(0,1);
        // The suffix applies only to two different first characters: "s" when the second
        // characters match, "o" otherwise.
        if(!current_table_set.hand_1.substring(0,1).equals(current_table_set.hand_2.substring(0,1))){
             if(current_table_set.hand_1.substring(1,2).equals(current_table_set.hand_2.substring(1,2))){
                 this.hand_string_3 = this.hand_string_3+"s";
                 this.hand_string_4 = this.hand_string_4+"s";
             }else{
                 this.hand_string_3 = this.hand_string_3+"o";
                 this.hand_string_4 = this.hand_string_4+"o";
             }
        }
        try {
            callBack.call(getAdditionalInformation());
        }catch(Exception e){
            throw new StrategyException(e.getMessage());
        }
        return true;
    }

    /**
     * Loads the file for the node and makes that node current. In every shown path loadFile
     * returns true or throws, so failures normally surface as its own PreflopFileException codes.
     * The callback argument is not used.
     */
    @Override
    public List<Action> getActionList(Action selected_action,ActionListCallable callBack) throws StrategyException, PreflopFileException {
        if(loadFile(selected_action)){
            current_node = selected_action;
            return this.action_list;
        }else{
            throw new PreflopFileException("FILE_LOAD_ERROR","Could not load preflop file for action: "+selected_action.node_id);
        }
    }

    private List<Action> getTestActions(){
        Action fold = new Action("r:0:c",1,0,null,false);
        fold.child_count = 0;
        fold.node_type = "null";
        fold.setProbability(100.0);
        fold.setEvValue(-1.0);
        Action raise1 = new Action("r:0:r10",1,0,null,false);
        raise1.child_count = 0;
        raise1.node_type = "null";
        raise1.setProbability(0.0);
        raise1.setEvValue(1.0);
        Action raise2 = new Action("r:0:r20",1,0,null,false);
        raise2.child_count = 0;
        raise2.node_type = "null";
        raise2.setProbability(0.0);
        raise2.setEvValue(1.0);
        Action raise3 = new Action("r:0:r30",1,0,null,false);
        raise3.child_count = 0;
        raise3.node_type = "null";
        raise3.setProbability(0.0);
        raise3.setEvValue(1.0);
        Action raise4 = new Action("r:0:r40",1,0,null,false);
        raise4.child_count = 0;
        raise4.node_type = "null";
        raise4.setProbability(0.0);
        raise4.setEvValue(1.0);
        return List.of(fold,raise1,raise2,raise3,raise4);
    }

    @Override
    public void reset() {

    }

    /**
     * Returns the no-limp text when it is set. Otherwise it builds the team-play prefix, the
     * service message, the situation and the file path relative to the data root, with backslashes
     * turned into slashes. The current node's probability is appended as a percentage when it is
     * known.
     */
    @Override
    public String getAdditionalInformation() throws StrategyException {
        if(Objects.nonNull(preflopPathComment)){
            return preflopPathComment;
        }
        // Computing the data root here may set teamPlayComment as a side effect, and the returned
        // text then includes it.
        String temp_file_path = "preflop_data_"+current_table_set.getGameType().toString()+"/"+current_path_text.replace(getPreFlopDataPath(),"").replace("\\","/");
        if((current_node.probability != null)) {
            return teamPlayComment + getTeamPlayService().getMessage() +"PRE-FLOP: situation "+current_table_set.getSituation()+"   current file "+temp_file_path+"  " + current_node.probability + "%";
        }else{
            return teamPlayComment + getTeamPlayService().getMessage() +"PRE-FLOP: situation "+current_table_set.getSituation()+"   current file "+temp_file_path;
        }
    }

    /**
     * Chooses the data root. It uses the cached root if set. Otherwise it uses root 0 when any
     * player has acted other than folding, or else the root for the number of active friendly
     * players. For example, two friendly players with only folds so far ask for root 2 and mark
     * the text as team play.
     */
    private String getPreFlopDataPath() throws StrategyException {
        if(Objects.nonNull(foundPreflopDataPath)){
            return foundPreflopDataPath;
        }else if(playerHolder.isAnyActionThanFold()){
            return current_table_set.getPreFlopDataPath(0);
        }else {
            if(playerHolder.countActiveFriendlyPlayers() > 0){
                teamPlayComment = "TEAMPLAY DETECTED>>>";
            }
            return current_table_set.getPreFlopDataPath(playerHolder.countActiveFriendlyPlayers());
        }
    }

    /**
     * Same selection as getPreFlopDataPath, but it asks current_table_set for the no-straddle
     * variant of the root.
     */
    private String getPreFlopDataPathNoStraddle() throws StrategyException {
        if(Objects.nonNull(foundPreflopDataPath)){
            return foundPreflopDataPath;
        }else if(playerHolder.isAnyActionThanFold()){
            return current_table_set.getPreFlopDataPathNoStraddle(0);
        }else {
            if(playerHolder.countActiveFriendlyPlayers() > 0){
                teamPlayComment = "TEAMPLAY DETECTED>>>";
            }
            return current_table_set.getPreFlopDataPathNoStraddle(playerHolder.countActiveFriendlyPlayers());
        }
    }

    /**
     * Folds shrink the situation string by removing the folding player's position. WAITING entries
     * are dropped, and every other action is kept in order for replay. The situation is then
     * recalculated from all reported actions, folds included. When it differs from the stored one,
     * the new value is appended as a sub directory segment so that later lookups descend into it;
     * a first change to "Y" turns "" into "/Y".
     */
    @Override
    public void processGetNextAction( List<Action> enemyActions,ActionCallable getNextActionCallBack,CommandResultCallable errorCallBack,Boolean returnFullList) throws StrategyException, PreflopFileException {
        List<Action> localEnemyActions = new ArrayList<>();
        //checking if some folds
        String new_situation = this.current_table_set.situation_current;
        for(Action enemy_action : enemyActions){
            if(enemy_action.action_code.equals("FOLD")){
                new_situation = TableSituationConverter.removeOnePlayerPosition(new_situation,enemy_action.player_position);
            }else if(!enemy_action.action_code.equals("WAITING")) {
                localEnemyActions.add(enemy_action);
            }
        }
        new_situation = TableSituationConverter.calculateTableSituation(new_situation,enemyActions);
        if(!new_situation.equals(this.current_table_set.situation_current)){
            this.current_sub_directory = this.current_sub_directory+ "/"+new_situation;
            this.current_table_set.situation_current = new_situation;
        }
        processGetNextActionLocal(localEnemyActions,getNextActionCallBack,errorCallBack,returnFullList);
    }

    /**
     * Finds the strategy action with the enemy's action code. For RAISE, the enemy's size must
     * also lie within the item's inclusive min to max range. The loop does not stop at a match, so
     * the last qualifying item wins: a raise of 3.5 against ranges 2 to 3.5 and 3 to 5 picks the 3
     * to 5 item. Returns null when nothing matches or the list is null.
     */
    @Override
    public Action selectMostAccurate(Action enemyAction,List<Action> strategyActions){
        Action result = null;
        if(strategyActions != null) {
            for (Action item : strategyActions) {
                if (enemyAction.action_code.equals(item.action_code)) {
                    if (enemyAction.action_code.equals("RAISE")) {
                        if ((item.action_min_value <= enemyAction.getActionValue()) && (enemyAction.getActionValue() <= item.action_max_value)) {
                            result = item;
                        }
                    } else {
                        result = item;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the button label stored on the action. When there is none, it logs the current
     * status text and falls back to "1".
     */
    @Override
    public String getButtonNumber(Action selectedAction) throws StrategyException {
        Logger.log(INFO,"INFO","Selected action: "+selectedAction.node_id+" action size in BB: "+selectedAction.getActionValue());
        if(selectedAction.action_button_string !=null){
            return selectedAction.action_button_string;
        }else{
            Logger.log(ERROR,"ERROR","Could not find action_button_string string for: "+getAdditionalInformation());
            return "1";
        }
    }

    /**
     * Resolves the path, records the node id, then reads the file using the four hand keys. An
     * empty path raises FILE_FIND_ERROR before any read. Exceptions from getPath escape unwrapped,
     * because that call sits outside the try.
     */
    private boolean loadFile(Action selected_action) throws StrategyException, PreflopFileException {
        this.current_path_text = getPath(selected_action);
        if(this.current_path_text.isEmpty()){
            throw new PreflopFileException("FILE_FIND_ERROR","PRE-FLOP: Could not find strategy file.");
        }
        try {
            this.nodeIdForAAHand = selected_action.node_id;
            loadActionsFromFile(List.of(hand_string_1,hand_string_2,hand_string_3,hand_string_4),selected_action.node_id);
            // When no probability was filled in at a hero decision, the hand was not found in the
            // file, so the list is replaced by one fold at 100% with node id AUTO_FOLD. An empty
            // action list also takes this branch, because allMatch on an empty stream is true.
            if(this.action_list.stream().allMatch(action -> action.probability == null) && !isEnemyAction()){
                Logger.log(ERROR,"ERROR","Could not find hand "+hand_string_1+", "+hand_string_2+", "+hand_string_3+ " or "+hand_string_4 +" in strategy file:"+this.current_path_text);
                this.action_list.clear();
                Action fold_action = new Action();
                fold_action.setActionCode("F");
                fold_action.setProbability(100.00);
                fold_action.action_value = 0;
                fold_action.node_id = "AUTO_FOLD";
                this.action_list.add(fold_action);
            }
            return true;
        }catch (NoSuchFileException e2) {
            throw new PreflopFileException("FILE_ERROR","PRE-FLOP: File does not exist: "+this.current_path_text);
        }catch (IOException e1) {
            throw new PreflopFileException("FILE_OPEN_ERROR","PRE-FLOP: Could not open file: "+this.current_path_text);
        }catch (RuntimeException e){
            throw new PreflopFileException("PARSING_ERROR","PRE-FLOP: "+e.getMessage()+"  in file "+this.current_path_text);
        }
    }

    /**
     * Reads the whole file as UTF-8 and rebuilds action_list from it. A header line starting with
     * "Hand" creates one Action per non-EV column and records where the EV columns start. A later
     * line starting with one of possibleHands fills in those actions' probabilities and EV values.
     * Rows before the header are skipped because action_list is still empty, and when several rows
     * match, later rows overwrite earlier values.
     */
    public void loadActionsFromFile(List<String>possibleHands, String nodeId) throws IOException {
        List<String> fileLines = Files.readAllLines(FileSystems.getDefault().getPath(this.current_path_text), StandardCharsets.UTF_8);
        this.action_list = new ArrayList<>();
        this.ev_index = null;
        // A file with zero or one line marks the node as an enemy decision.
        this.is_enemy_decision = (fileLines.size() <= 1);
        fileLines.stream().filter(line -> {
            return (!line.isEmpty());
        }).forEach(line -> {
            try {
                // For the header "Hand,F,R2,EV_F,EV_R2" this adds actions F and R2 and sets
                // ev_index to 3. Only the first EV column is recorded. With no EV column, ev_index
                // becomes the column count, so every later column is read as a probability.
                if (line.startsWith("Hand")) {
                    String[] items = line.split(",");
                    for (int i = 1; i < items.length; i++) {
                        if(!items[i].contains("EV")) {
                            this.action_list.add(new Action(nodeId, items[i].trim()));
                        }else if(this.ev_index == null){
                            this.ev_index = i;
                        }
                    }
                    if(this.ev_index == null){
                        this.ev_index = items.length;
                    }
                } else if ((possibleHands.stream().anyMatch(line::startsWith)) && (!this.action_list.isEmpty())) {
                    String[] items = line.split(",");
                    // A short row pulls ev_index down to its own length, so the probability loop
                    // stays within the row.
                    if (this.ev_index > items.length) {
                        this.ev_index = items.length;
                    }
                    // Probability column i goes to action i-1 and is floored to a whole number.
                    // With the header above, the row "AKs,30.5,69.5,-0.2,1.4" gives F 30.0 and R2
                    // 69.0.
                    for (int i = 1; i < this.ev_index; i++) {
                        this.action_list.get(i - 1).setProbability(Math.floor(Double.parseDouble(items[i])));
                    }
                    if (items.length > this.ev_index){
                        // EV column ev_index+k goes to action k, so EV values line up with the
                        // actions in header order; in the example F gets -0.2 and R2 gets 1.4.
                        for(int i = this.ev_index; i<items.length;i++){
                            // EV is floored to two decimals. 1.237 becomes 1.23, 4.1 stays 4.1 (rounded to
                            // six first), and -0.125 becomes -0.13 because floor rounds negatives down.
                            this.action_list.get(i-this.ev_index).setEvValue(Math.floor(Math.round(Double.parseDouble(items[i])*1e6)/1e4)/100.0);
                        }
                    }
                }
            } catch (StrategyException e) {
                // Wraps the checked exception so it can leave the lambda; loadFile reports it as
                // PARSING_ERROR.
                throw new RuntimeException(e);
            }

        });
        // The first successful read fixes the data root for every later lookup. A failed read
        // throws before reaching this line and leaves it unset.
        if(this.foundPreflopDataPath == null){this.foundPreflopDataPath = this.tempFoundPreflopDataPath;}
    }

    /**
     * Reads the layout number and the button directory name from configuration. Keys carry a
     * game-type prefix unless getGameType() equals "DEFAULT". Layouts 2 and 3 have their own
     * search; 1, any other number and a missing key (default "1") use layout 1. A non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    private String getPath(Action selected_action) throws StrategyException, PreflopFileException {
        String tmpConfigPropertyName = this.current_table_set.getGameType().equals("DEFAULT")?"path_structure_setup":this.current_table_set.getGameType()+"_path_structure_setup";
        int path_structure_setup = Integer.parseInt(Main.prop.getProperty(tmpConfigPropertyName,"1"));
        String configPropertyName = this.current_table_set.getGameType().equals("DEFAULT")?"path_for_button":this.current_table_set.getGameType()+"_path_for_button";
        // Every "BU" in a candidate path is replaced by this value; the default "BU" leaves paths
        // unchanged.
        String button_path = Main.prop.getProperty(configPropertyName,"BU");
        Logger.log(INFO,"BU or BTN","Will be using directories with: "+button_path);
        return switch (path_structure_setup){
            case 2 -> getPathSetup2(selected_action,button_path);
            case 3 -> getPathSetup3(selected_action,button_path);
            default -> getPathSetup1(selected_action,button_path);
        };
    }

    /**
     * Tries file candidates in a fixed order and returns the first that exists. At the first
     * decision the order is 2.1 then 2.2; once a sub directory exists it is 2.1, 2.3, then 2.2.
     * Throws when none exists, so an empty path never leaves this method.
     */
    private String getPathSetup2(Action selected_action,String button_path) throws StrategyException, PreflopFileException {
        // Node ids become file names by replacing colons, so "r:0:r10" becomes "r_0_r10".
        String node_file = selected_action.node_id.replace(":","_");
        String result_directory;
        if(this.current_sub_directory.isEmpty()) {
            result_directory = check_2_1(node_file,button_path);
            if(result_directory.isEmpty()){
                result_directory = check_2_2(node_file,button_path);
            }
        }else{
            result_directory = check_2_1(node_file,button_path);
            if(result_directory.isEmpty()){
                result_directory = check_2_3(node_file,button_path);
            }
            if(result_directory.isEmpty()){
                result_directory = check_2_2(node_file,button_path);
            }
        }
        if(result_directory.isEmpty()){
            throw new PreflopFileException("PreFlopStrategy", "Could not find proper solved directory for the situation: "+ current_table_set.getDetailedBigBlindCount());
        }else {
            return result_directory;
        }
    }

    /**
     * Candidate under the capped-max-loss directory, which is derived from the detailed and
     * initial big blind counts. After the first decision, the detailed current situation is added
     * below it. The "BU" replacement runs over the whole string, root included. The root is stored
     * in tempFoundPreflopDataPath only when the file exists.
     */
    private String check_2_1(String node_file, String button_path) throws StrategyException {
        String result = "";
        String temp_directory;
        if(isNoStraddleGame()){
            temp_directory = getPreFlopDataPathNoStraddle();
        }else{
            temp_directory = getPreFlopDataPath();
        }
        String tmpPreflopData = temp_directory;
        temp_directory = temp_directory+TableSituationConverter.calculateWithCappedMaxLoss(current_table_set.getDetailedBigBlindCount(),current_table_set.getBigBlindCountInitial());
        if(!this.current_sub_directory.isEmpty()){
            temp_directory = temp_directory + "/" + this.current_table_set.getDetailedCurrentSituation();
        }
        temp_directory = temp_directory.replace("BU",button_path)+ "/" + node_file+".txt";
        if(new File(temp_directory).exists()) {
            Logger.log(INFO, "PreflopStrategy", "2.1 found directory: "+temp_directory);
            result = temp_directory;
            this.tempFoundPreflopDataPath = tmpPreflopData;
        }else{
            Logger.log(INFO,"PreflopStrategy","2.1 NOT found directory: "+temp_directory);
        }
        return result;
    }

    /**
     * Candidate under the plain big blind count, which is omitted when null, and the situation.
     * The raw sub directory tail follows; it already starts with a slash. The root is stored only
     * on success.
     */
    private String check_2_2(String node_file, String button_path) throws StrategyException {
        String result = "";
        String bb_count_subdirectory = this.current_table_set.getBigBlindCount() != null ? this.current_table_set.getBigBlindCount() + "/" :"";
        String temp_directory;
        if(isNoStraddleGame()){
            temp_directory = getPreFlopDataPathNoStraddle();
        }else{
            temp_directory = getPreFlopDataPath();
        }
        String tmpPreflopData = temp_directory;
        temp_directory = temp_directory+bb_count_subdirectory+this.current_table_set.getSituation();
        if(!this.current_sub_directory.isEmpty()){
            temp_directory = temp_directory + this.current_sub_directory;
        }
        temp_directory = temp_directory.replace("BU",button_path)+ "/" + node_file+".txt";
        if(new File(temp_directory).exists()) {
            Logger.log(INFO, "PreflopStrategy", "2.2 found directory: "+temp_directory);
            result = temp_directory;
            this.tempFoundPreflopDataPath = tmpPreflopData;
        }else{
            Logger.log(INFO,"PreflopStrategy","2.2 NOT found directory: "+temp_directory);
        }
        return result;
    }

    /**
     * Candidate directly under the situation with no big blind level, always using the root from
     * getPreFlopDataPath. Unlike the other checks, it stores the root before knowing whether the
     * file exists.
     */
    private String check_2_3(String node_file, String button_path) throws StrategyException {
        String result = "";
        this.tempFoundPreflopDataPath = getPreFlopDataPath();
        String temp_directory = this.tempFoundPreflopDataPath+this.current_table_set.getSituation();
        if(!this.current_sub_directory.isEmpty()){
            temp_directory = temp_directory + "/" + this.current_table_set.getDetailedCurrentSituation();
        }
        temp_directory = temp_directory.replace("BU",button_path)+ "/" + node_file+".txt";
        if(new File(temp_directory).exists()) {
            Logger.log(INFO, "PreflopStrategy", "2.3 found directory: "+temp_directory);
            result = temp_directory;
        }else {
            Logger.log(INFO, "PreflopStrategy", "2.3 NOT found directory: " + temp_directory);
        }
        return result;
    }

    /**
     * Searches for a directory, not a file, in three steps. It tries the detailed big blind count,
     * then the situation plus the detailed current situation, then the situation plus the raw sub
     * directory tail. The first existing directory gets the node file name appended. If none
     * exists, the result is just the file name, such as "r_0_c.txt", which the later read resolves
     * against the working directory.
     */
    private String getPathSetup3(Action selected_action,String button_path) throws StrategyException {
        String node_file = selected_action.node_id.replace(":","_");
        String result_directory = "";
        this.tempFoundPreflopDataPath = getPreFlopDataPath();
        String temp_directory = this.tempFoundPreflopDataPath+this.current_table_set.getDetailedBigBlindCount();
        if(!this.current_sub_directory.isEmpty()){
            temp_directory = temp_directory + "/" + this.current_table_set.getDetailedCurrentSituation();
        }
        temp_directory = temp_directory.replace("BU",button_path)+ "/";
        if(new File(temp_directory).exists()) {
            Logger.log(INFO, "PreflopStrategy", "2.1 Found detailed BB count directory: "+temp_directory);
            result_directory = temp_directory;
        }else {
            Logger.log(INFO, "PreflopStrategy", "Not 2.1 found detailed BB count directory: " + temp_directory);
        }
        if(result_directory.isEmpty()){
            temp_directory = this.tempFoundPreflopDataPath+this.current_table_set.getSituation();
            if(!this.current_sub_directory.isEmpty()){
                temp_directory = temp_directory + "/" + this.current_table_set.getDetailedCurrentSituation();
            }
            temp_directory = temp_directory.replace("BU",button_path)+ "/";
            if(new File(temp_directory).exists()) {
                Logger.log(INFO, "PreflopStrategy", "2.2 Found detailed BB count directory: "+temp_directory);
                result_directory = temp_directory;
            }else {
                Logger.log(INFO, "PreflopStrategy", "Not 2.2 found detailed BB count directory: " + temp_directory);
            }
        }
        if(result_directory.isEmpty()) {
            temp_directory = this.tempFoundPreflopDataPath + this.current_table_set.getSituation();
            if (!this.current_sub_directory.isEmpty()) {
                temp_directory = temp_directory + this.current_sub_directory;
            }
            temp_directory = temp_directory.replace("BU", button_path) + "/";
            if (new File(temp_directory).exists()) {
                Logger.log(INFO, "PreflopStrategy", "2.3 Found detailed BB count directory: "+temp_directory);
                result_directory = temp_directory;
            } else {
                Logger.log(INFO, "PreflopStrategy", "Not 2.3 found detailed BB count directory: " + temp_directory);
            }
        }
        return result_directory+node_file+".txt";
    }

    /**
     * Builds root + big blind level + "jesolver/" + situation + sub directory tail + "/", then
     * hands that directory to getFilePath. The plain big blind count is replaced by the detailed
     * one when the detailed jesolver situation directory exists. No-straddle games switch to the
     * no-straddle root. Otherwise an enabled no-limp tree is tried first when the first action was
     * an enemy raise.
     */
    private String getPathSetup1(Action selected_action, String button_path) throws StrategyException {
        String node_file = selected_action.node_id.replace(":","_");
        String jesolver_subdirectory = "jesolver/";
        String bb_count_subdirectory = this.current_table_set.getBigBlindCount() != null ? this.current_table_set.getBigBlindCount() + "/" :"";
        this.tempFoundPreflopDataPath = getPreFlopDataPath();
        if(this.current_table_set.getDetailedBigBlindCount() != null){
            // Probe path only: it checks whether the situation directory exists, not the node
            // file.
            String temp_directory = this.tempFoundPreflopDataPath+this.current_table_set.getDetailedBigBlindCount().replace("BU",button_path) + "/" + jesolver_subdirectory + this.current_table_set.getSituation().replace("BU",button_path);
            if(new File(temp_directory).exists()) {
                Logger.log(INFO, "PreflopStrategy", "Found detailed BB count directory: "+temp_directory);
                bb_count_subdirectory = this.current_table_set.getDetailedBigBlindCount() + "/";
            }else {
                Logger.log(INFO, "PreflopStrategy", "Not found detailed BB count directory: " + temp_directory);
            }
        }

        String current_directory;
        // Cleared before the branches, so text from an earlier no-limp lookup is not shown when
        // this lookup uses the main tree.
        this.preflopPathComment = null;
        if(isNoStraddleGame()){
            this.tempFoundPreflopDataPath = getPreFlopDataPathNoStraddle();
            if(this.current_sub_directory.isEmpty()) {
                current_directory = this.tempFoundPreflopDataPath + bb_count_subdirectory + jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path) + "/";
            }else {
                current_directory = this.tempFoundPreflopDataPath + bb_count_subdirectory + jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path)+this.current_sub_directory.replace("BU", button_path)+"/";
            }
        }else {
            if(("true".equals(Main.prop.getProperty("no_limp_preflop_enabled", "false")))
                    && (playerHolder.isFirstActionRaiseByEnemy())){
                String no_limp_directory;
                if (this.current_sub_directory.isEmpty()) {
                    // Same layout as the main tree, but rooted at the configured
                    // no_limp_preflop_path.
                    no_limp_directory = Main.prop.getProperty("no_limp_preflop_path") + bb_count_subdirectory +
                            jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path) + "/";
                } else {
                    no_limp_directory = Main.prop.getProperty("no_limp_preflop_path") + bb_count_subdirectory +
                            jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path)
                            + this.current_sub_directory.replace("BU", button_path) + "/";
                }
                // A missing file, or a StrategyException from the raise lookup, is only logged,
                // and the main tree is used instead. On success, the status text shows the path
                // relative to the no-limp root.
                try {
                    String filePath = getFilePath(selected_action, no_limp_directory, node_file);
                    if (new File(filePath).exists()) {
                        this.preflopPathComment = "NO-LIMP-PREFLOP situation "+ this.current_table_set.getSituation() + "   current file preflop_data_"+current_table_set.getGameType().toString()+"/" + filePath.replace(Main.prop.getProperty("no_limp_preflop_path"), "").replace("\\", "/");
                        return filePath;
                    } else {
                        Logger.log(INFO, "NO_LIMP_PREFLOP", "Could not find file for action: " + selected_action.node_id+" in directory: "+no_limp_directory);
                    }
                }catch (StrategyException e) {
                    Logger.log(INFO, "NO_LIMP_PREFLOP", "Could not find file for action: " + selected_action.node_id +" in directory: "+no_limp_directory);
                }
            }
            if (this.current_sub_directory.isEmpty()) {
                current_directory = this.tempFoundPreflopDataPath + bb_count_subdirectory + jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path) + "/";
            } else {
                current_directory = this.tempFoundPreflopDataPath + bb_count_subdirectory + jesolver_subdirectory + this.current_table_set.getSituation().replace("BU", button_path) + this.current_sub_directory.replace("BU", button_path) + "/";
            }
        }

        return getFilePath(selected_action, current_directory, node_file);
    }

    /**
     * Non-raise nodes map straight to "<node>.txt". Raise nodes without a villain raise percentage
     * need an exact file or a default directory. With a percentage, the method chooses a
     * subdirectory named "<node>.<low>_<high>" whose inclusive range holds that percentage,
     * provided exactly one matches; a percentage of 30 picks "r_0_r10.20_40". Zero or several
     * matches fall back to getExactFile.
     */
    private String getFilePath(Action selected_action, String current_directory, String node_file) throws StrategyException {
        if(!selected_action.action_code.equals("RAISE")){
            return current_directory+ node_file + ".txt";
        }
        if(selected_action.villain_raise_percentage == null){
            return getExactFile(current_directory, node_file);
        }
        File file = new File(current_directory);

        // File.list returns null when the directory does not exist or cannot be read, and that
        // case falls back as well. A non-numeric bound makes parseInt throw out of the filter.
        String[] directories = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                if (new File(current, name).isDirectory()){
                    String[] parts = name.split("\\.");
                    if(parts.length == 2){
                        if(parts[0].equals(node_file)){
                            String[] range = parts[1].split("_");
                            if(range.length >= 2) {
                                return (Integer.parseInt(range[0]) <= selected_action.villain_raise_percentage && selected_action.villain_raise_percentage <= Integer.parseInt(range[1]));
                            }
                        }
                    }
                }
                return false;
            }
        });
        if(directories != null && directories.length == 1) {
            // The match is appended to current_sub_directory, so later nodes in this hand are
            // looked up inside the chosen range directory.
            this.current_sub_directory = this.current_sub_directory+ "/"+directories[0];
            return current_directory + directories[0]+"/"+ node_file+ ".txt";
        }else{
            return getExactFile(current_directory, node_file);
        }
    }

    /**
     * Requires "<node>.txt" as a plain file in the directory, and a missing directory is an error
     * at once. When the file is absent, a default raise directory is tried before the method gives
     * up with a StrategyException.
     */
    private String getExactFile(String current_directory, String node_file) throws StrategyException {
        File file = new File(current_directory);
        String[] files = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return (!new File(current, name).isDirectory() && name.equals(node_file+ ".txt"));
            }
        });
        if(files == null){
            throw new StrategyException("Could not find any file "+node_file+" in directory "+current_directory);
        }
        // Names in one directory are unique, so the count here is 0 or 1.
        if(files.length == 1){
            return current_directory + node_file+ ".txt";
        }else{
            String tempPath = getDefaultRaiseDirectory(current_directory, node_file);
            if(!tempPath.isEmpty()){
                return tempPath;
            }else{
                throw new StrategyException("PRE-FLOP: Coulnd not find file "+node_file+" in directory "+current_directory);
            }
        }
    }

    /**
     * Looks for exactly one subdirectory named "<node>.<a>_<b>_D", such as "r_0_r10.20_40_D". It
     * appends that name to current_sub_directory and returns the node file inside it. Zero
     * matches, several matches or a missing directory give an empty string.
     */
    private String getDefaultRaiseDirectory(String current_directory, String node_file) {
        File file = new File(current_directory);

        String[] directories = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                if (new File(current, name).isDirectory()){
                    String[] parts = name.split("\\.");
                    if(parts.length == 2){
                        if(parts[0].equals(node_file)){
                            String[] range = parts[1].split("_");
                            return (range.length == 3 && range[2].equals("D"));
                        }
                    }
                }
                return false;
            }
        });
        if(directories != null && directories.length == 1) {
            this.current_sub_directory = this.current_sub_directory+ "/"+directories[0];
            return current_directory + directories[0]+"/"+ node_file+ ".txt";
        }else{
            return "";
        }
    }

    /**
     * Reloads the file for current_node through getActionList, which sets current_node to that
     * same node. At an enemy decision, the first remaining enemy action is matched, becomes the
     * current node and is removed from the passed list. The method then recurses, so each reported
     * action moves one step down the tree. At a hero decision, the caller receives either every
     * available action or one chosen by selectRandom, which becomes the current node.
     */
    public void processGetNextActionLocal(List<Action> localEnemyActions,ActionCallable getNextActionCallBack,CommandResultCallable errorCallBack,Boolean returnFullList) throws StrategyException, PreflopFileException {

        List<Action> available_actions = getActionList(this.current_node,null);
        if(isEnemyAction()){
            // Running out of reported actions while still at an enemy decision is an error.
            if(localEnemyActions.isEmpty()){
                throw new StrategyException("PRE-FLOP: no enemy actions provided");
            }
            // Only the first remaining action is matched at each level. An unmatched action throws
            // with its code, value and file.
            Action tempEnemyAction = selectMostAccurate(localEnemyActions.get(0),available_actions);
            if(tempEnemyAction == null){
                throw new StrategyException("PRE-FLOP: no matching enemy action "+localEnemyActions.get(0).action_code+":"+localEnemyActions.get(0).action_value+" in file "+this.current_path_text);
            }
            this.current_node = tempEnemyAction;
            localEnemyActions.remove(0);
            processGetNextActionLocal(localEnemyActions,getNextActionCallBack,errorCallBack,returnFullList);
        }else if(returnFullList){
            getNextActionCallBack.call(available_actions);
        }else{
            Action result = selectRandom(available_actions);
            this.current_node = result;
            getNextActionCallBack.call(result);
        }
    }

}
