package com.android.norronor.segnala;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the sub-categories of a category.
 */
public class SubCategoryItemCollection extends ResultCollection {
	private ArrayList<SubCategoryItem> data;

	public ArrayList<SubCategoryItem> getSubCategoryItems() {
		return data;
	}
}
