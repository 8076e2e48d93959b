package com.android.norronor.segnala;

/**
 * The city and state the server found for a checked address.
 */
public class LocationItem {
	private String cityName;
	private String stateName;
	private String stateCode;

	public String getCityName() {
		return cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public String getStateCode() {
		return stateCode;
	}
}
