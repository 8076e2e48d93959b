package com.android.norronor.allcomplaints;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds every citizen's reports in the municipality.
 */
public class AllComplaintModelCollection extends ResultCollection {
	private ArrayList<AllComplaintModel> data;

	public ArrayList<AllComplaintModel> getComplaintModels() {
		return data;
	}
}
