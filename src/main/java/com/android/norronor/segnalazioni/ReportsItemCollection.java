package com.android.norronor.segnalazioni;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds a list of reports.
 */
public class ReportsItemCollection extends ResultCollection {
	private ArrayList<ReportsItem> data;

	public ArrayList<ReportsItem> getReportsItems() {
		return data;
	}
}
