package com.norronor;

import com.android.norronor.util.ResultCollection;

import java.util.ArrayList;

/**
 * The reply of the web service whose "data" holds the cities of a state.
 */
public class CityItemCollection extends ResultCollection {
	private ArrayList<CityModel> data;

	public ArrayList<CityModel> getCityModels() {
		return data;
	}
}
