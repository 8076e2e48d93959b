package com.android.norronor.mytask;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the complaint statuses.
 */
public class SpinnerDataCollection extends ResultCollection {
	private ArrayList<SpinnerModel> data;

	public ArrayList<SpinnerModel> getModels() {
		return data;
	}
}
