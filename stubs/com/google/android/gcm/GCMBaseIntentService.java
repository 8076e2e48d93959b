/*
 * Stand-in for the GCM client library's GCMBaseIntentService; the push service is not rebuilt
 * here. It routes the registration, unregistration, message and error intents that the push
 * service sends to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
	}
}
