/*
 * Tracks the players and the action history of one poker-style hand, plus its board cards and pot.
 * setPlayers builds the player list from a "vs"-separated situation, and resetPlayerOrder gives
 * every player an action order once. addPlayersAction and addHeroAction then append to the shared
 * action sequence. After each of those, a list of predicted CALL/CHECK actions is rebuilt for
 * players who still have to act; addMissingActions commits that list once the next situation shows
 * who stayed in. setExploits replays another holder's actions into per-player ranges, which
 * getRangeCode turns into a lookup code. setPlayers must run before any method that needs the
 * hero.
 */
package jdp.general_elements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import jdp.strategy_helpers.Range;
import jdp.utils.ActionType;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Round;

public class PlayerHolder {
	
	/**
	 * Starts true so the first resetPlayerOrder call assigns orders; setResetOrder(true) lets a
	 * later call recompute them.
	 */
	private boolean resetOrder = true;
	private List<Player> players = new ArrayList<>();
	private List<PlayerAction> actionSequence = new ArrayList<>();
	/**
	 * Predicted actions for players who still have to act after the latest recorded actions. They
	 * are rebuilt by each record call and only enter actionSequence through addMissingActions.
	 */
	private List<PlayerAction> missingPlayerActions = new ArrayList<>();
	/**
	 * At most one card per round; adding a card for the same round again replaces it.
	 */
	private Map<Round, String> tableCard = new HashMap<>(); 
	private String flopTableSituation;
	private boolean recalculateRiver = false;
	private boolean fiveSixWay = false;
	private boolean raiseInPrevRound = false;
	private List<String> flopCards;
	private String turnCard;
	private String riverCard;
	private List<String> foldedCards = new ArrayList<>();
	private boolean forceFold = false;
	private String pot;
	private boolean setHeroActionCheck = false;
	private List<String> heroHand = new ArrayList<>();
	/**
	 * Set by setExploits and read only by getRangeCode.
	 */
	private int preflopRaiseCount = 0;

	public boolean isFiveWayLog() {
		return fiveWayLog;
	}

	public List<String> getFoldedCards() {
		return foldedCards;
	}

	public void setFoldedCards(List<String> foldedCards) {
		this.foldedCards = foldedCards;
	}

	public void setFiveWayLog(boolean fiveWayLog) {
		this.fiveWayLog = fiveWayLog;
	}

	private boolean fiveWayLog = false;

	public boolean isRaiseInPrevRound() {
		return raiseInPrevRound;
	}

	public void setRaiseInPrevRound(boolean raiseInPrevRound) {
		this.raiseInPrevRound = raiseInPrevRound;
	}
	
	public boolean isFiveSixWay() {
		return fiveSixWay;
	}

	public void setFiveSixWay(boolean fiveSixWay) {
		this.fiveSixWay = fiveSixWay;
	}
	
	public void setFlopTableSituation(String tableSituation) {
		this.flopTableSituation = tableSituation;
	}
	
	public String getFlopTableSituation() {
		return flopTableSituation;
	}

	public void setResetOrder(boolean resetOrder) {
		this.resetOrder = resetOrder;
	}

	public void addTableCard(Round round, String card) {
		tableCard.put(round, card);
	}

	public boolean containsCard(Round round) {
		return tableCard.containsKey(round);
	}

	public String getCard(Round round) {
		return tableCard.get(round);
	}

	public List<String> getFlopCards() {
		return flopCards;
	}

	public void setFlopCards(List<String> flopCards) {
		this.flopCards = flopCards;
	}

	public String getTurnCard() {
		return turnCard;
	}

	public void setTurnCard(String turnCard) {
		this.turnCard = turnCard;
	}

	public String getRiverCard() {
		return riverCard;
	}

	public void setRiverCard(String riverCard) {
		this.riverCard = riverCard;
	}

	public boolean isForceFold() {
		return forceFold;
	}

	public void setForceFold(boolean forceFold) {
		this.forceFold = forceFold;
	}
	
	public String getPot() {
		return pot;
	}

	public void setPot(String pot) {
		this.pot = pot;
	}

	public boolean isSetHeroActionCheck() {
		return setHeroActionCheck;
	}

	public void setSetHeroActionCheck(boolean setHeroActionCheck) {
		this.setHeroActionCheck = setHeroActionCheck;
	}

	public List<String> getHeroHand() {
		return heroHand;
	}

	public void setHeroHand(List<String> heroHand) {
		this.heroHand = heroHand;
	}

	public List<PlayerAction> getActionSequence() {
		// Builds a new list of only the valid actions, whereas getAllActionSequence hands out the
		// live list, invalid entries included.
		return actionSequence.stream().filter(PlayerAction::isValid).collect(Collectors.toList());
	}
	
	public List<PlayerAction> getAllActionSequence() {
		return actionSequence;
	}
	
	public void setFriendlyPlayers(List<String> friendlyPlayers) {
		// Only players whose position is listed are flagged; the others keep whatever flag they
		// already had.
		players.stream().filter(p -> friendlyPlayers.contains(p.getPlayer_position())).forEach(p -> p.setFriendly(true));
	}
	
	public void setPlayers(String situation, String heroPosition) {
		
		// Drops any "_" suffix so the hero matches a bare position; for example "BTN_x" becomes
		// "BTN". The result must name one of the situation's positions, because getActivePlayer
		// returns null otherwise.
		heroPosition = heroPosition.split("_")[0];
		List<String> players = List.of(situation.split("vs"));
		for(String position : players) {
			Player player = new Player();
			// A situation such as "BTN_25vsBB_40" yields BTN with stack "25" and BB with stack
			// "40"; a position without "_" keeps no stack.
			String[] playerStackSplit = position.split("_");
			player.setPlayer_position(playerStackSplit[0]);
			if(playerStackSplit.length > 1) {
				player.setStack(playerStackSplit[1]);
			}
			// Players are appended to any already held, not swapped in.
			this.players.add(player);
		}
		getActivePlayer(heroPosition).setHero(true);
		getActivePlayer(heroPosition).setCards(heroHand);
		getActivePlayer(heroPosition).setUsedIn5way(true);
		// Five or more positions switch on fiveSixWay; four or fewer leave it unchanged.
		if(players.size() > 4) {
			fiveSixWay = true;
			Logger.log(LogLevel.INFO, "5WAY_CHANGE", "5way/6way set. Situation: "+situation);
		}
	}

	public void resetPlayerOrder(List<Action> actions) {
		
		// Orders players that already acted first, in list order, then the hero, then the WAITING
		// players. For example [UTG CALL, MP WAITING, CO RAISE] with hero BTN gives UTG 0, CO 1,
		// BTN 2, MP 3.
		if(resetOrder) {
			
			int orderNo = 0;
			for(Action action : actions){
				if(!action.action_code.equals("WAITING")) {
					getActivePlayer(action.player_position).setActionOrder(orderNo++); 
				}
			}
			getHeroPlayer().setActionOrder(orderNo++);
			for(Action action : actions){
				if(action.action_code.equals("WAITING")) {
					getActivePlayer(action.player_position).setActionOrder(orderNo++);
				}
			}
		}
		// Cleared whether or not work was done, so repeated calls keep the first order.
		resetOrder = false;
	}

	public List<Player> getActiveOrderedPlayers() {
		// Sorting happens before filtering; players with equal orders keep their list order
		// because sorting an ordered stream is stable.
		return players.stream().sorted(Comparator.comparing(Player::getActionOrder)).filter(Player::isActive).toList();
	}
	
	public List<Player> getAllOrderedPlayers() {
		return players.stream().sorted(Comparator.comparing(Player::getActionOrder)).toList();
	}
	
	public List<Player> getOrderedPlayersWithRanges() {
		return players.stream().sorted(Comparator.comparing(Player::getActionOrder)).filter(p -> Objects.nonNull(p.getRange())).toList();
	}

	public void addMissingActions(String situation) {
		
		// Positions are stripped of the "_stack" suffix so they compare with getPlayer_position.
		List<String> players = List.of(situation.split("vs")).stream().map(position -> position.split("_")[0]).toList();
		for(PlayerAction missingPlayerAction : missingPlayerActions) {
			
			PlayerAction playerAction = new PlayerAction(missingPlayerAction.getPlayer(), missingPlayerAction.getRound());
			playerAction.setValid(missingPlayerAction.getPlayer().isValid());
			// A prediction is kept only if its player still appears in the new situation;
			// otherwise it becomes a FOLD and the player is made inactive.
			if(players.contains(missingPlayerAction.getPlayer().getPlayer_position())) {
				playerAction.setAction(missingPlayerAction.getAction());
			} else {
				playerAction.setAction(ActionType.FOLD);
				getActivePlayer(missingPlayerAction.getPlayer().getPlayer_position()).setActive(false);
			}
			actionSequence.add(playerAction);
		}
		// Cleared so the same predictions are never committed twice.
		missingPlayerActions = new ArrayList<>();
	}

	public void addPlayersAction(List<Action> actions, Round round) {
		
		for(Action action : actions) {
			// Only active players are recorded; WAITING entries and positions with no active
			// player are skipped.
			Player player = getActivePlayer(action.player_position);
			if(!action.action_code.equals("WAITING") && Objects.nonNull(player)) {
				PlayerAction playerAction = new PlayerAction(player, round);
				playerAction.setValid(player.isValid());
				// Enum valueOf needs action_code to equal a constant name exactly and throws
				// IllegalArgumentException otherwise.
				playerAction.setAction(ActionType.valueOf(action.action_code));
				// A null or non-positive value leaves the amount unset.
				if(Objects.nonNull(action.action_value) && action.action_value.intValue() > 0) {
					playerAction.setAmount(String.valueOf(action.action_value));
				}
				if(playerAction.getAction().equals(ActionType.FOLD)) {
					player.setActive(false);
				}
				if(List.of(ActionType.BET, ActionType.RAISE).contains(playerAction.getAction())) {
					playerAction.getPlayer().setRaiser(true);
				}
				actionSequence.add(playerAction);
			}
		}
		// Predictions are rebuilt from the same actions right after they are recorded.
		updateMissingActions(actions, round);
	}

	public void addHeroAction(String actionCode, String amount, Round round) {
		
		PlayerAction playerAction = new PlayerAction(getHeroPlayer(), round);
		playerAction.setAction(ActionType.getByShortCode(actionCode));
		playerAction.setAmount(amount);
		
		// A pre-flop CALL is stored as CHECK when any BET or RAISE is already in the sequence and
		// no player is ordered after the hero.
		if(playerAction.getAction().equals(ActionType.CALL) && round.equals(Round.PRE_FLOP) 
		&& wasRaiseAction() && heroHasLastAction(getHeroPlayer())) {
			playerAction.setAction(ActionType.CHECK);
		}
		
		actionSequence.add(playerAction);
	
		// After a hero BET or RAISE, every active player after the hero, then every active player
		// before the hero, is predicted to call in order.
		if(playerAction.getAction().equals(ActionType.RAISE) || playerAction.getAction().equals(ActionType.BET)) {
			missingPlayerActions = new ArrayList<>();
			getActivePlayersByPosition(false).forEach(p -> addMissingAction(p, round, ActionType.CALL));
			getActivePlayersByPosition(true).forEach(p -> addMissingAction(p, round, ActionType.CALL));
		}
	}

	private boolean heroHasLastAction(Player hero) {
		// Looks at all players, not only active ones.
		return !players.stream().filter(p -> p.getActionOrder() > hero.getActionOrder()).findFirst().isPresent(); 
	}
	
	private boolean wasRaiseAction() {
		// Counts a BET or RAISE from any round and from any player, the hero included.
		return actionSequence.stream().filter(p -> p.getAction().equals(ActionType.RAISE) || p.getAction().equals(ActionType.BET)).findFirst().isPresent();
	}

	public Player getActivePlayer(String position) {
		return players.stream().filter(p -> p.isActive() && p.getPlayer_position().equals(position)).findFirst().orElse(null);
	}
	
	public Player getPlayer(String position) {
		return players.stream().filter(p -> p.getPlayer_position().equals(position)).findFirst().orElse(null);
	}

	public Player getHeroPlayer() {
		// Optional.get throws NoSuchElementException when no hero has been set.
		return players.stream().filter(p -> p.isHero()).findFirst().get();
	}

	private void updateMissingActions(List<Action> actions, Round round) {
		
		missingPlayerActions = new ArrayList<>();
		// Example with a raise: UTG 0 and MP 1 before the hero at 2, BB 3 after, and actions UTG
		// CALL, MP RAISE, BB WAITING. MP is the last raiser before the hero, so BB is predicted to
		// CALL and then UTG, ordered below MP, is predicted to CALL.
		if(actions.stream().anyMatch(p -> p.action_code.equals("RAISE") || p.action_code.equals("BET"))) {
			Player lastRaisedPlayerBeforeHero = getLastRaisedPlayer(actions, getActivePlayersByPosition(true));
			if(Objects.nonNull(lastRaisedPlayerBeforeHero)) {
				
				for(Player player : getActivePlayersByPosition(false)) {
					addMissingAction(player, round, ActionType.CALL);
				}
				
				for(Player player : getActivePlayersByPosition(true).stream().filter(p -> p.getActionOrder() < lastRaisedPlayerBeforeHero.getActionOrder()).collect(Collectors.toList())) {
					addMissingAction(player, round, ActionType.CALL);
				}
			} else {
				// With no raiser before the hero, only players after the hero who are ordered
				// before the raiser there are predicted to call; those before the hero get
				// nothing.
				Player lastRaisedPlayerAfterHero = getLastRaisedPlayer(actions, getActivePlayersByPosition(false));
				if(Objects.nonNull(lastRaisedPlayerAfterHero)) {
					
					for(Player player : getActivePlayersByPosition(false).stream().filter(p -> p.getActionOrder() < lastRaisedPlayerAfterHero.getActionOrder()).collect(Collectors.toList())) {
						addMissingAction(player, round, ActionType.CALL);
					}
				}
			}
		} else {
			// Without any BET or RAISE, each WAITING player is predicted to CALL pre-flop and to
			// CHECK later. The last pre-flop prediction becomes CHECK, so waiting SB and BB give
			// SB CALL, BB CHECK.
			actions.stream().filter(p -> p.action_code.equals("WAITING")).forEach(p -> addMissingAction(getActivePlayer(p.player_position), round, round.equals(Round.PRE_FLOP) ? ActionType.CALL : ActionType.CHECK));
			if(!missingPlayerActions.isEmpty() && round.equals(Round.PRE_FLOP)) {
				missingPlayerActions.get(missingPlayerActions.size() - 1).setAction(ActionType.CHECK);
			}
		}
	}

	private void addMissingAction(Player player, Round round, ActionType actionType) {
		PlayerAction playerAction = new PlayerAction(player, round);
		playerAction.setAction(actionType);
		missingPlayerActions.add(playerAction);
	}

	private Player getLastRaisedPlayer(List<Action> actions, List<Player> players) {
		
		Player lastRaisedPlayer = null;
		for(Player player : players) {
			// Only each player's first entry in actions is checked. Because the players list is
			// sorted ascending, the result is the highest-ordered raiser.
			Optional<Action> action = actions.stream().filter(p -> p.player_position.equals(player.getPlayer_position())).findFirst();
			if(action.isPresent() && (action.get().action_code.equals(ActionType.RAISE.toString()) 
			|| action.get().action_code.equals(ActionType.BET.toString()))) {
				lastRaisedPlayer = player;
			}
		}
		return lastRaisedPlayer;
	}

	public List<Player> getActivePlayersByPosition(boolean beforeHero) {
		
		int heroOrderNo = getHeroPlayer().getActionOrder();
		// Strict comparisons leave the hero out of both halves.
		return players.stream().sorted(Comparator.comparing(Player::getActionOrder)).
				filter(p -> p.isActive() && (beforeHero ? p.getActionOrder() < heroOrderNo : p.getActionOrder() > heroOrderNo)).collect(Collectors.toList());
	}

	public int countActiveFriendlyPlayers() {
		// Counts friendly players only among those ordered after the hero.
		return getActivePlayersByPosition(false).stream().filter(Player::isFriendly).toList().size();
	}
	
	public int countAllActiveFriendlyPlayers() {
		return getActiveOrderedPlayers().stream().filter(Player::isFriendly).toList().size();
	}

	public boolean isAnyActionThanFold() {
		// Committed predicted actions count here as well as recorded ones.
		return actionSequence.stream().anyMatch(p -> !ActionType.FOLD.equals(p.getAction()));
	}

	public List<Player> getIncludedIn5WayPlayersByPosition(boolean beforeHero) {
		
		int heroOrderNo = getHeroPlayer().getActionOrder();
		// Filters on the usedIn5way flag instead of active, so folded players can still be
		// returned.
		return players.stream().sorted(Comparator.comparing(Player::getActionOrder)).
				filter(p -> p.isUsedIn5way() && (beforeHero ? p.getActionOrder() < heroOrderNo : p.getActionOrder() > heroOrderNo)).collect(Collectors.toList());
	}

	public boolean isRecalculateRiver() {
		return recalculateRiver;
	}

	public void setRecalculateRiver(boolean recalculateRiver) {
		this.recalculateRiver = recalculateRiver;
	}

	public void setPlayerCards(String position, List<String> cards) {
		// The position must exist, since getPlayer returns null for an unknown one.
		getPlayer(position).setCards(cards);
	}
	
	public Set<String> getKnownCards() {
		
		// Merges folded cards with every non-hero player's cards; the set removes duplicates.
		Set<String> knownCards = new HashSet<>(foldedCards);
		players.stream()
			.filter(p -> !p.isHero() && !p.getCards().isEmpty())
			.flatMap(p -> p.getCards().stream())
			.forEach(knownCards::add);
		return knownCards;
	}
	
	public Map<String, List<String>> getActivePlayersKnownCards() {
		// Keyed by position, hero excluded, active or not.
		Map<String, List<String>> map = new HashMap<>();
		players.stream()
			.filter(p -> !p.isHero() && !p.getCards().isEmpty())
			.forEach(p -> map.put(p.getPlayer_position(), p.getCards()));
		return map;
	}

	public boolean heroMadeActionAlready() {
		return actionSequence.stream().anyMatch(p -> p.getPlayer().equals(getHeroPlayer()));
	}
	
	public void setExploits(PlayerHolder playerHolder) {
		
		if(Objects.isNull(playerHolder)) {
			return;
		}
		Range previousRange = null;
		// One range is threaded through the whole sequence, not per player. For example UTG CALL,
		// CO RAISE, UTG CALL gives UTG CALL, then CO RAISE, then UTG CALL_RAISE. Positions missing
		// here are skipped but still advance the range.
		for(PlayerAction playerAction : playerHolder.getAllActionSequence()) {
				
			previousRange = getRange(playerAction.getAction(), previousRange);
			Player player = getPlayer(playerAction.getPlayer().getPlayer_position());
			if(player == null) {
				continue;
			}
			player.setRange(previousRange);
		}
		// Only RAISE entries from the whole other sequence count, not BET.
		preflopRaiseCount = (int)playerHolder.getAllActionSequence().stream().filter(p -> ActionType.RAISE.equals(p.getAction())).count();
	}

	private Range getRange(ActionType action, Range previousRange) {
		
		// With no earlier range, only CALL or RAISE start one; any other action keeps it null.
		if(Objects.isNull(previousRange)) {
			if(action.equals(ActionType.CALL)) {
				return Range.CALL;
			} else if(action.equals(ActionType.RAISE)) {
				return Range.RAISE;
			}
		} else {
			if(action.equals(ActionType.CALL)) {
				if(previousRange.equals(Range.CALL) || previousRange.equals(Range.CALL_CALL)) {
					return Range.CALL_CALL;
				} else if(previousRange.equals(Range.RAISE) || previousRange.equals(Range.CALL_RAISE)) {
					return Range.CALL_RAISE;
				} else if(previousRange.equals(Range.THREE_BET) || previousRange.equals(Range.CALL_THREE_BET)) {
					return Range.CALL_THREE_BET;
				}
			} else {
				// CHECK always yields CALL_CALL. RAISE steps CALL-type ranges to RAISE and
				// raise-type ranges to THREE_BET; any unlisted combination keeps the previous
				// range.
				if(action.equals(ActionType.CHECK)) {
					return Range.CALL_CALL;
				} else if(action.equals(ActionType.RAISE)) {
					if(previousRange.equals(Range.CALL) || previousRange.equals(Range.CALL_CALL)) {
						return Range.RAISE;
					} else if(previousRange.equals(Range.RAISE) || previousRange.equals(Range.CALL_RAISE) || previousRange.equals(Range.CALL_THREE_BET)) {
						return Range.THREE_BET;
					}
				}
			}
		}
		return previousRange;
	}

	public String getRangeCode() {
		
		// Enemies are active players that are neither friendly nor the hero.
		List<Player> enemies = getActiveOrderedPlayers().stream().filter(p -> !p.isFriendly() && !p.isHero()).toList();
		if(enemies.isEmpty()) {
			return "";
		} else if(enemies.size() > 1) {
			// With several enemies the code uses preflopRaiseCount: two or more gives THREE_BET,
			// one gives RAISE, none gives CALL, each prefixed "2+_".
			if(preflopRaiseCount > 1) {
				return "2+_"+Range.THREE_BET.getValue();
			} else if(preflopRaiseCount > 0) {
				return "2+_"+Range.RAISE.getValue();
			} else {
				return "2+_"+Range.CALL.getValue();
			}
		} else {
			Player enemy = enemies.get(0);
			// A lone enemy yields its position, "_" and its range value, or "" when it has none.
			if(enemy.getRanges() == null) {
				return "";
			}
			return enemy.getPlayer_position()+"_"+enemies.get(0).getRanges().getValue();
		}
	}

	public boolean isFirstActionRaiseByEnemy() {
		
		// Walks the full sequence in order. The first CALL gives false and the first RAISE by a
		// non-friendly player gives true; friendly raises, folds and checks are passed over.
		for(PlayerAction playerAction : getAllActionSequence()) {
			if(ActionType.CALL.equals(playerAction.getAction())) {
				return false;
			} else if(ActionType.RAISE.equals(playerAction.getAction()) && !playerAction.getPlayer().isFriendly()) {
				return true;
			}
		}
		return false;
	}

	public boolean isEnemyInPot() {
		// Only RAISE or CALL count here; BET entries do not.
		return getAllActionSequence().stream().anyMatch(p -> !p.getPlayer().isFriendly() && List.of(ActionType.RAISE, ActionType.CALL).contains(p.getAction()));
	}

	public boolean isFriendInPot() {
		return getAllActionSequence().stream().anyMatch(p -> p.getPlayer().isFriendly() && List.of(ActionType.RAISE, ActionType.CALL).contains(p.getAction()));
	}

	public boolean isHeroLastActiveFriendly() {
		Player hero = getHeroPlayer();
		// True when no active friendly player is ordered after the hero.
		return getActiveOrderedPlayers().stream().noneMatch(p -> p.isFriendly() && p.getActionOrder() > hero.getActionOrder());
	}

	public int getTotalFriendCount() {
		return players.stream().filter(Player::isFriendly).toList().size();
	}

	public int getFoldedCardCount() {
		return foldedCards.size();
	}

	public Integer getPostFlopRaiseCount() {
		// Counts BET and RAISE in every round except pre-flop.
		return (int)actionSequence.stream().filter(p -> !Round.PRE_FLOP.equals(p.getRound()) && List.of(ActionType.BET, ActionType.RAISE).contains(p.getAction())).count();
	}

	public Integer getCurrentRoundRaiseCount(Round currentRound) {
		return (int)actionSequence.stream().filter(p -> currentRound.equals(p.getRound()) && List.of(ActionType.BET, ActionType.RAISE).contains(p.getAction())).count();
	}

	public boolean isHeroFirstAction() {
		// Only RAISE or CALL end the first-action state; folds, checks and bets do not.
		return actionSequence.isEmpty() || actionSequence.stream().noneMatch(p -> List.of(ActionType.RAISE, ActionType.CALL).contains(p.getAction()));
	}

	public List<String> getBoard() {
		// flopCards must be set, since copying a null list throws NullPointerException. The turn
		// and river are appended only when present.
		List<String> board = new ArrayList<>(flopCards);
		if(Objects.nonNull(turnCard)) {
			board.add(turnCard);
		}
		if(Objects.nonNull(riverCard)) {
			board.add(riverCard);
		}
		return board;
	}

}
