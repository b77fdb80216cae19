/*
 * A JavaFX button carrying a node id and a probability, which it reports back as a whole percent.
 */
package jdp.server;

import javafx.scene.control.Button;

public class ButtonWithData extends Button {
	
	private String nodeId;
	private Double probability;

	public String getNodeId() {
		return this.nodeId;
	}
	
	public Integer getProbability() {
		// Truncates toward zero, so 0.456 gives 45.
		return Double.valueOf(probability * 100).intValue();
	}
	
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public void setProbability(Double probability) {
		this.probability = probability;
	}
	
	public void markAsSelected() {
		this.setStyle("-fx-background-color: green;");
	}

}
