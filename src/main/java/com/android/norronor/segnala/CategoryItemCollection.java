package com.android.norronor.segnala;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the report categories.
 */
public class CategoryItemCollection extends ResultCollection {
	private ArrayList<CategoryItem> data;

	public ArrayList<CategoryItem> getCategoryItems() {
		return data;
	}
}
