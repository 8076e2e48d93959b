/*
 * Sub-category with a numeric id, display name and icon string; it has no setters, so its values
 * are fixed once it is filled.
 */
package com.android.norronor.segnala;

/**
 * A sub-category of a report category.
 */
public class SubCategoryItem {
	private int subCategoryID;
	private String subCategoryName;
	private String subCategoryIcon;

	public int getSubCategoryID() {
		return subCategoryID;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public String getSubCategoryIcon() {
		return subCategoryIcon;
	}
}
