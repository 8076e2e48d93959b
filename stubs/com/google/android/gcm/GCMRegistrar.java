/*
 * Stand-in for the GCM client library's GCMRegistrar; the push service is not rebuilt here.
 * register makes a registration id, keeps it and hands it to the app's GCMIntentService with a
 * registration intent; unregister drops it and tells the service with an unregistration intent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(EXTRA_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	public static void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		preferences(context).edit().remove(EXTRA_REGISTRATION_ID).commit();
		context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, registrationId));
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	private static Intent serviceIntent(Context context) {
		return new Intent(ACTION_REGISTRATION).setClassName(context,
				context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
