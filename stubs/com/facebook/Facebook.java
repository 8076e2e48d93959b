/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service that is not rebuilt here.
 * authorize completes for the account that the system properties facebook.email,
 * facebook.first_name and facebook.last_name give, and cancels when none is set; request("me")
 * answers with that account.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		if (System.getProperty("facebook.email") == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", appId + "|" + System.getProperty("facebook.email"));
		listener.onComplete(values);
	}

	public String request(String graphPath) {
		try {
			JSONObject me = new JSONObject();
			me.put("email", System.getProperty("facebook.email"));
			me.put("first_name", System.getProperty("facebook.first_name", ""));
			me.put("last_name", System.getProperty("facebook.last_name", ""));
			return me.toString();
		} catch (Exception e) {
			return "{\"error\":{\"type\":\"" + e.getClass().getSimpleName() + "\"}}";
		}
	}
}
