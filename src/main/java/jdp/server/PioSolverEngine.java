/*
 * Turns engine operations into solver text commands sent through solverHandle.sendCommand, each
 * paired with the reply line that ends it: "END" for the show and calc_ev commands, a fixed "ok!"
 * line for load and recalc, and none for the effective stack. It keeps current_hand, tree_path and
 * current_node between calls; loadTree resets current_node and getNode moves it. loadCurrentTree
 * chains three steps through nested callbacks: load the tree, read the effective stack into
 * solverHandle.initial_stacks, then call the caller's callBack.
 */
package jdp.server;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class PioSolverEngine extends SolverEngine{

	@Override
	public void loadTree(String hand, String path, CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		current_hand = hand;
		tree_path = path;
		solverHandle.sendCommand("load_tree " +  tree_path, "load_tree ok!", callBack, errorCallBack);
		// Set as soon as the command is written, before the load reply arrives, so a later
		// getCurrentNode asks for "r:0".
		current_node = "r:0";
	}
	
	@Override
	public void setRecalc(String commandDetails, CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		solverHandle.sendCommand("set_recalc_accuracy " + commandDetails, "set_recalc_accuracy ok!", callBack, errorCallBack);
	}
	
	@Override
	public void getEffectiveStack(CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		// No end marker is given, so the reader hands each reply line to callBack on its own;
		// loadCurrentTree parses that single line as an integer.
		solverHandle.sendCommand("show_effective_stack ", callBack, errorCallBack);
	}

	@Override
	public String getNode(String nodeId, CommandResultCallable callBack) {
		return getNode(nodeId, callBack, null);
	}
	
	@Override
	public String getNode(String nodeId, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
		current_node = nodeId;
		// Wraps errorCallBack so the message names the node and file, e.g. "ERROR x" becomes
		// "ERROR x for node_id = r:0 in file: " plus tree_path; with a null errorCallBack the
		// failure is only logged.
		CommandResultCallable nestedErrorCallBack = new CommandResultCallable() {
			@Override
			public void call(String result) {
				try {
					errorCallBack.call(result + " for node_id = " + nodeId + " in file: " + tree_path);
				} catch (Exception e) {
					Logger.log(LogLevel.ERROR, "EXCEPTION " + solverHandle.session_id,
							"Error in getNode: " + e.getMessage() 
							+ Logger.stackTraceToString(e.getStackTrace()));
				}
			}
		};
		solverHandle.sendCommand("show_node " + nodeId, "END", callBack, nestedErrorCallBack);
		return "TODO";
	}
	
	@Override
	public String getCurrentNode(CommandResultCallable callBack)
	{
		// Uses whichever node loadTree or the last getNode call set.
		return getNode(current_node, callBack);
	}
	
	@Override
	public void getChildren(String nodeId, CommandResultCallable callBack) {
		getChildren(nodeId, callBack, null);
	}
	
	@Override
	public void getChildren(String nodeId, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
		solverHandle.sendCommand("show_children " + nodeId, "END", callBack, errorCallBack);
	}
	
	@Override
	public void loadCurrentTree(final CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		CommandResultCallable post_load_call_back = new CommandResultCallable() {
			@Override
			public void call(String result){
				CommandResultCallable post_load_get = new CommandResultCallable() {
					@Override
					public void call(String result) throws Exception {
						// A non-numeric reply goes to errorCallBack, and callBack is not reached.
						try {
							solverHandle.initial_stacks = Integer.valueOf(result);
						} catch (NumberFormatException e) {
							errorCallBack.call(result);
							return;
						}
						try {
							callBack.call(result);
						} catch (Exception e) {
							Logger.log(LogLevel.ERROR, "EXCEPTION " + solverHandle.session_id,
									"Error in loadCurrentTree: " + e.getMessage() 
									+ Logger.stackTraceToString(e.getStackTrace()));
						}
					}
				};
				getEffectiveStack(post_load_get, errorCallBack);
			}
		};
		// Reads the hand and file path from the handle, so both must be set there before this is
		// called.
		loadTree(solverHandle.getSolvedHand(), solverHandle.getStrategyFilePath(), post_load_call_back, errorCallBack);
	}
	
	@Override
	public void getStrategy(String nodeId, CommandResultCallable callBack) {
		getStrategy(nodeId, callBack, null);
	}

	@Override
	public void getStrategy(String nodeId, CommandResultCallable callBack,
			CommandResultCallable errorCallback) {
		solverHandle.sendCommand("show_strategy " + nodeId, "END", callBack, errorCallback);
	}
	
	@Override
	public void getEnvDetails(String nodeId, String position, CommandResultCallable callBack,
			CommandResultCallable errorCallback) {
		// The position goes before the node id in calc_ev.
		solverHandle.sendCommand("calc_ev " + position + " " + nodeId, "END", callBack, errorCallback);
	}

}
