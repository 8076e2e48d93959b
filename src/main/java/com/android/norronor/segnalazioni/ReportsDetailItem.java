/*
 * All six values are strings, the status included, so a screen can show them as they are. There
 * are no setters, so the record is only filled from outside.
 */
package com.android.norronor.segnalazioni;

/**
 * The detail of one report.
 */
public class ReportsDetailItem {
	private String subCategoryName;
	private String complainStatus;
	private String address;
	private String issueDescription;
	private String note;
	private String complaintImage;

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public String getComplainStatus() {
		return complainStatus;
	}

	public String getAddress() {
		return address;
	}

	public String getIssueDescription() {
		return issueDescription;
	}

	public String getNote() {
		return note;
	}

	public String getComplaintImage() {
		return complaintImage;
	}
}
