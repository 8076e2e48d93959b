/*
 * Category with a numeric id, display name and icon string; it has no setters.
 */
package com.android.norronor.segnala;

/**
 * A report category.
 */
public class CategoryItem {
	private int categoryID;
	private String categoryName;
	private String categoryIcon;

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}
}
