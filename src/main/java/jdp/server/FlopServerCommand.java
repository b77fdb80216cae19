/*
 * Serializable command message: a name and up to four string parameters go in through the
 * constructors, and result fields (status, result text and code, metadata, solved hand and street
 * values, hand index) are carried through setters and getters. The one-string constructor also
 * parses a semicolon-joined form, but only into the name and the first two parameters.
 */
package jdp.server;

import java.io.Serializable;

public class FlopServerCommand implements Serializable{

	private String command_name;
	private String parameter_1;
	private String parameter_2;
	private String parameter_3;
	private String parameter_4;
	/**
	 * Starts false rather than null, so getStatus returns false until setStatus is called.
	 */
	private Boolean status = false;
	private String result;
	private String result_code;
	private String resultMetaData;
	
	private String solved_hand;
	private String solved_flop;
	private String solved_turn;
	private String solved_river;
	
	private Integer handIndex;

	public FlopServerCommand() {
		// An empty name rather than null, so getCommandName on a default-built command returns an
		// empty string.
		command_name = "";
	}

	public FlopServerCommand(String command) {
		// A string with ';' is read as name;param1;param2, so "show;a;b;c" gives name "show",
		// parameters "a" and "b", and drops "c"; a missing parameter stays null. A string without
		// ';' becomes the name alone.
		if (command.contains(";")) {
			// split drops trailing empty pieces, so "load;" yields just ["load"] and parameter_1
			// stays null, while ";x" gives an empty name and parameter_1 "x".
			final String[] list = command.split(";");
			command_name = list[0];
			parameter_1 = list.length > 1 ? list[1] : null;
			parameter_2 = list.length > 2 ? list[2] : null;
		} else {
			command_name = command;
		}
	}

	public FlopServerCommand(String command, String param1) {
		command_name = command;
		parameter_1 = param1;
	}

	public FlopServerCommand(String command, String param1, String param2) {
		command_name = command;
		parameter_1 = param1;
		parameter_2 = param2;
	}

	public FlopServerCommand(String command, String param1, String param2, String param3) {
		command_name = command;
		parameter_1 = param1;
		parameter_2 = param2;
		parameter_3 = param3;
	}

	public FlopServerCommand(String command, String param1, String param2, String param3, String param4) {
		command_name = command;
		parameter_1 = param1;
		parameter_2 = param2;
		parameter_3 = param3;
		parameter_4 = param4;
	}

	@Override
	public String toString() {

		// Parameters three and four are left out, and a null one prints as "null": new
		// FlopServerCommand("load", "a") shows "load a null".
		return command_name + " " + parameter_1 + " " + parameter_2;
	}

	public String getCommandName() {
		return command_name;
	}

	public String getParameter1() {
		return parameter_1;
	}

	public String getParameter2() {
		return parameter_2;
	}

	public String getParameter3() {
		return parameter_3;
	}

	public String getParameter4() {
		return parameter_4;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultCode() {
		return result_code;
	}

	public void setResultCode(String result_code) {
		this.result_code = result_code;
	}
	
	public String getSolvedHand() {
		return solved_hand;
	}
	
	public void setSolvedHand(String solved_hand) {
		this.solved_hand = solved_hand;
	}
	
	public String getSolvedFlop() {
		return solved_flop;
	}
	
	public void setSolvedFlop(String solved_flop) {
		this.solved_flop = solved_flop;
	}
	
	public String getSolvedTurn() {
		return solved_turn;
	}
	
	public void setSolvedTurn(String solved_turn) {
		this.solved_turn = solved_turn;
	}
	
	public String getSolvedRiver() {
		return solved_river;
	}
	
	public void setSolvedRiver(String solved_river) {
		this.solved_river = solved_river;
	}

	public String getResultMetaData() {
		return resultMetaData;
	}

	public void setResultMetaData(String resultMetaData) {
		this.resultMetaData = resultMetaData;
	}

	public Integer getHandIndex() {
		return handIndex;
	}

	public void setHandIndex(Integer handIndex) {
		this.handIndex = handIndex;
	}

}
