package com.android.norronor.segnala;

/**
 * An area of an area list.
 */
public class LocalityItem {
	private String areaName;

	public String getAreaName() {
		return areaName;
	}
}
