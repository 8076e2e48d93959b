package com.norronor;

/**
 * A city of a state's city list.
 */
public class CityModel {
	private String cityID;
	private String cityName;

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}
}
