package com.android.norronor.segnala;

import com.android.norronor.util.ResultCollection;

/**
 * The reply of the web service whose "data" holds the checked address's city and state.
 */
public class LocationItemCollection extends ResultCollection {
	private LocationItem data;

	public LocationItem getItem() {
		return data;
	}
}
