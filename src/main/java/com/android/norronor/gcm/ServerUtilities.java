/*
 * Sends this device's GCM registration id, with the account email and device name, as a JSON POST
 * to the server's update or delete address and reads the JSON reply. register and unregister store
 * their arguments in static fields, set the register flag and call post. post runs the request on
 * the calling thread, reads the body into a string and hands it to putResultValues. There an
 * accepted registration marks the device as registered on the server through GCMRegistrar, and a
 * refused one is sent again through register from the stored fields. All state is static, so every
 * call shares the same fields and flag.
 */
package com.android.norronor.gcm;

import android.content.Context;
import android.util.Log;

import com.android.norronor.profilo.ProfileCollection;
import com.android.norronor.util.WebService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

	/**
	 * Context of the last register or unregister call; putResultValues passes it to register again
	 * when a refused registration is resent.
	 */
	private static Context context;
	/**
	 * Arguments of the last call, kept so that a refused registration can be sent again with the
	 * same values.
	 */
	private static String email, deviceName, registrationID;
	/**
	 * True while the last request was a registration. putResultValues reads it to decide whether
	 * success marks the device and whether a refusal is resent. unregister sets it to false, so a
	 * delete does neither.
	 */
	private static boolean register = false;
	/**
	 * This is true while a failed registration is being resent, so that resend is not resent again.
	 */
	private static boolean resent = false;

	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	public static void register(final Context context, final String email,
			final String deviceName, final String regId) {
		Log.i("ServerUtilities", "register device (regId = " + regId + ")");

		// Stored before the request because the resend path in putResultValues reads them rather
		// than its own parameters.
		ServerUtilities.context = context;
		ServerUtilities.email = email;
		ServerUtilities.deviceName = deviceName;
		ServerUtilities.registrationID = regId;

		WebService ws = new WebService();
		String serverUrl = ws.getWebServiceUpdateDeviceID();

		JSONObject updateDeviceIDJSONObject;
		// Any exception here is only logged, including the IOException that post can throw on
		// close, so the caller never learns whether the request went out.
		try {
			updateDeviceIDJSONObject = new JSONObject();
			updateDeviceIDJSONObject.put("email", email);
			updateDeviceIDJSONObject.put("deviceName", deviceName);
			updateDeviceIDJSONObject.put("deviceID", regId);

			String stringEntity = updateDeviceIDJSONObject.toString();
			// Set just before post because putResultValues runs inside post and must know which
			// kind of request it is answering.
			register = true;
			post(stringEntity, serverUrl, context);
		} catch (Exception e1) {
			Log.i("ServerUtilities", e1.getMessage());
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String email,
			final String deviceName, final String regId) {
		Log.i("ServerUtilities",
				"unregister device (regId = " + regId + ", email = " + email
						+ ", Device Name = " + deviceName + ")");

		ServerUtilities.context = context;
		ServerUtilities.email = email;
		ServerUtilities.deviceName = deviceName;
		ServerUtilities.registrationID = regId;

		WebService ws = new WebService();
		String serverUrl = ws.getWebServiceDeleteDeviceID();

		JSONObject deleteDeviceIDJSONObject;
		try {
			deleteDeviceIDJSONObject = new JSONObject();
			deleteDeviceIDJSONObject.put("email", email);
			deleteDeviceIDJSONObject.put("deviceName", deviceName);
			deleteDeviceIDJSONObject.put("deviceID", regId);

			String stringEntity = deleteDeviceIDJSONObject.toString();

			Log.i("ServerUtilities", "stringEntity: " + stringEntity);

			// Cleared so that the reply to a delete neither marks the device as registered nor
			// triggers a resend.
			register = false;
			post(stringEntity, serverUrl, context);
		} catch (Exception e1) {
			Log.i("ServerUtilities", e1.getMessage());
		}
	}

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param stringEntity
	 *            JSON body of the request.
	 * @param serverUrl
	 *            POST address.
	 * @param context
	 *            application's context.
	 * 
	 * @throws IOException
	 *             propagated from closing the response stream.
	 */

	private static void post(String stringEntity, String serverUrl,
			Context context) throws IOException {
		// Declared outside the try so that the finally block can close it even when reading fails
		// part way.
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serverUrl);
			StringEntity sEntity = new StringEntity(stringEntity, "UTF-8");

			httppost.setEntity(sEntity);
			httppost.setHeader("Content-type", "application/json");

			// Blocks the current thread until the server answers.
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();
			// Any failure from building the request to parsing the reply is printed and swallowed,
			// so registration state stays as it was.
			putResultValues(convertStreamToString(is), context);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Decodes the body as UTF-8 and joins its lines with no separator, so a body with the two
	 * lines "{" and "}" becomes "{}". It closes the stream itself.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();

		String line;
		try {

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the reply as a ProfileCollection; only isSuccess and getMsg are read from it.
	 */
	private static void putResultValues(String result, Context context) {
		Log.i("ServerUtilities putResultValues()", result);

		try {
			Gson gson = new Gson();

			ProfileCollection itemCollection = gson.fromJson(result,
					ProfileCollection.class);

			if (itemCollection.isSuccess()) {
				Log.i("Device registred", itemCollection.getMsg());
				// Only a registration that the server accepted is marked as registered on it.
				if (register) {
					GCMRegistrar.setRegisteredOnServer(context, true);
				}
			} else {
				// This resends once with the stored values.
				if (register && !resent) {
					resent = true;
					register(ServerUtilities.context, email, deviceName,
							registrationID);
				}
				// Cleared after the resend has returned, so a later, separate registration that
				// the server refuses can again be resent once.
				resent = false;
			}
		} catch (Exception e) {
			// An empty or unparsable reply ends here without changing any registration state.
			e.printStackTrace();
		}
	}
}
