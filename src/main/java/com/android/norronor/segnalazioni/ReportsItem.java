/*
 * List row with a numeric complaint id alongside its status text and its sub-category name and
 * icon; it has no setters, so it is read-only.
 */
package com.android.norronor.segnalazioni;

/**
 * A report of a report list.
 */
public class ReportsItem {
	private int complaintID;
	private String complainStatus;
	private String subCategoryName;
	private String subCategoryIcon;

	public int getComplaintID() {
		return complaintID;
	}

	public String getComplainStatus() {
		return complainStatus;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public String getSubCategoryIcon() {
		return subCategoryIcon;
	}
}
