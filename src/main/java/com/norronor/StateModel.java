package com.norronor;

/**
 * A state of the state list.
 */
public class StateModel {
	private String stateID;
	private String stateName;

	public String getStateID() {
		return stateID;
	}

	public String getStateName() {
		return stateName;
	}
}
