package com.norronor;

import com.android.norronor.util.ResultCollection;

/**
 * The reply of the web service whose "data" holds the logged-in user.
 */
public class LoginItemCollection extends ResultCollection {
	private User data;

	public User getData() {
		return data;
	}
}
