/*
 * Stand-in for the Facebook SDK's Util: parses the sign-in service's JSON answers.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optString("type"));
		}
		return json;
	}
}
