/*
 * Read-only record of one citizen report in the shared list. There are no setters or constructor,
 * so whatever builds it must fill the fields directly, as a JSON mapper does by matching field
 * names.
 */
package com.android.norronor.allcomplaints;

import java.io.Serializable;

/**
 * A citizen's report in the all-complaints list. Serializable, so that AllComplaints can hand it
 * to AllComplaintDetail.
 */
public class AllComplaintModel implements Serializable {
	/**
	 * Kept fixed so that an instance serialized by one build still reads back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String complaintID;
	private String subCategoryName;
	private String createdDate;
	private String address;
	private String issueDescription;
	private String issueImage;
	private String issueImageThumb;
	private String firstName;
	private String profilePhoto;

	public String getComplaintID() {
		return complaintID;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getAddress() {
		return address;
	}

	public String getIssueDescription() {
		return issueDescription;
	}

	public String getIssueImage() {
		return issueImage;
	}

	public String getIssueImageThumb() {
		return issueImageThumb;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}
}
