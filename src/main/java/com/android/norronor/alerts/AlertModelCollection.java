package com.android.norronor.alerts;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the municipality's alerts.
 */
public class AlertModelCollection extends ResultCollection {
	private ArrayList<AlertModel> data;

	public ArrayList<AlertModel> getAlertModels() {
		return data;
	}
}
