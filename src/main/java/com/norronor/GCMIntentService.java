/*
 * Receives push messages from the GCM service and turns each one into a system notification that
 * opens a task or report detail screen. The registration and unregistration callbacks send the
 * registration ID to ServerUtilities, together with the static email and deviceName that
 * HomeActivity sets. onMessage splits the payload into a text, a complaint ID and a numeric type,
 * keeps them in static fields and hands them to generateNotification. That method picks the target
 * screen, stores the complaint ID in preferences and posts the notification under an ID that grows
 * by one with each call.
 */
package com.norronor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.norronor.gcm.CommonUtilities;
import com.android.norronor.gcm.ServerUtilities;
import com.android.norronor.mytask.MyTaskDetail;
import com.android.norronor.segnalazioni.ReportsDetail;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Serves both as the notification ID and as the PendingIntent request code. It starts at 0 and
	 * only grows, so within one process a new notification does not replace an earlier one.
	 */
	private static int notificationID = 0;
	/**
	 * These static fields are filled by onMessage. A payload with fewer than three comma-separated
	 * parts leaves the missing ones at the previous message's values, or at null and 0 for the
	 * first message.
	 */
	private static String message;
	private static int data;
	private static String complaintID;

	
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		// Relies on HomeActivity.onCreate having already set email and deviceName; until then both
		// static fields are null.
		ServerUtilities.register(context, HomeActivity.email, HomeActivity.deviceName, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		ServerUtilities.unregister(context, HomeActivity.email, HomeActivity.deviceName, registrationId);
	}	

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i(TAG,"Notification message: " + intent.getExtras().getString("message"));
		// The message is forwarded through displayMessage before the preference check, so it goes
		// out even when notifications are turned off.
		CommonUtilities.displayMessage(context, intent.getExtras().getString("message"));
		String[] messageArray;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A notification is shown only when the "notification" preference is true; an unset
		// preference counts as false.
		if(prefs.getBoolean("notification", false)){
			// Example: "Road fixed,57,1" gives message "Road fixed", complaintID "57" and data 1.
			// A comma inside the text shifts the later parts along by one.
			messageArray = intent.getExtras().getString("message").split(",");
			for(int i=0; i<messageArray.length; i++){
				switch (i) {
				case 0:	message = messageArray[i];
					break;
				case 1:	complaintID = messageArray[i];
					break;
				// A non-numeric third part shows no notification.
				case 2:	try {
						data = Integer.parseInt(messageArray[i]);
					} catch (NumberFormatException e) {
						return;
					}
					break;
				default:
					break;
				}
			}
			
			Log.i(TAG,"Complaint ID " + complaintID);
			generateNotification(prefs, context, message, complaintID, data);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

		Log.i(TAG,"Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {

		Log.i(TAG,"Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		Log.i(TAG,"Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(SharedPreferences prefs, Context context, String message, String complaintID, int data) {

		int icon = R.drawable.ic_application_logo;
		long when = System.currentTimeMillis();
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		// A type of 0 opens MyTaskDetail; any other number opens ReportsDetail.
		if(data==0){
			notificationIntent = new Intent(context, MyTaskDetail.class);
		}else{
			notificationIntent = new Intent(context, ReportsDetail.class);
		}
				
		SharedPreferences.Editor editor = prefs.edit();
		// The intent carries the complaint ID, and each notification has its own request code, so
		// a tap opens that notification's report. The ID also goes to preferences under
		// "complaintID" and is written with commit before the notification is posted.
		editor.putString("complaintID", complaintID);
		editor.commit();
		notificationIntent.putExtra("complaintID", complaintID);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder mBuilder = new Notification.Builder(context);
			mBuilder.setContentIntent(contentIntent)
			.setSmallIcon(icon)
			.setWhen(when)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(message);
			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Notification n = mBuilder.build();
			// Auto-cancel removes the notification once it is tapped, and vibration and sound use
			// the system defaults.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
			notificationManager.notify(notificationID, n);

		} else {

			// Notification.Builder is not available before Honeycomb, so this branch builds the
			// notification with the older constructor and setLatestEventInfo.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notificationManager.notify(notificationID, notification);
		}

		// Raised after posting so that the next notification gets a new ID and request code.
		notificationID++;
	}
}
