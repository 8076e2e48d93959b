package com.android.norronor.mytask;

/**
 * A complaint status of the status spinner.
 */
public class SpinnerModel {
	private int statusID;
	private String statusName;

	public int getStatusID() {
		return statusID;
	}

	public String getStatusName() {
		return statusName;
	}
}
