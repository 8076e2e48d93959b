package com.norronor;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the list of states.
 */
public class StateItemCollection extends ResultCollection {
	private ArrayList<StateModel> data;

	public ArrayList<StateModel> getStateModels() {
		return data;
	}
}
