package com.android.norronor.profilo;

import com.android.norronor.util.ResultCollection;
import com.norronor.User;

/**
 * The reply of the web service whose "data" holds the user's profile.
 */
public class UserCollection extends ResultCollection {
	private User data;

	public User getUser() {
		return data;
	}
}
