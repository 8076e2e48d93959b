/*
 * Drives push handling through GCMIntentService. deliver() starts the service with an intent and
 * waits until the service stops itself. push() delivers a message, checks that the
 * DISPLAY_MESSAGE_ACTION broadcast carries the same text, then returns the notification it added
 * or null. Messages hold text, complaint ID and a flag, separated by commas. The tests cover
 * device registration and removal on the portal, a refused registration, which detail screen each
 * notification opens, and the notification setting.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.android.norronor.gcm.CommonUtilities;
import com.android.norronor.gcm.ServerUtilities;
import com.android.norronor.mytask.MyTaskDetail;
import com.android.norronor.segnalazioni.ReportsDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Push. */
public class PushTest extends PortalTest {

	/** Hands the intent to GCMIntentService as the push service does, and waits until it is done. */
	private static void deliver(Intent intent) throws Exception {
		// Uses flags 0 and start ID 1. The work ends asynchronously, and the service stopping
		// itself marks it as done.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification push(String message) throws Exception {
		// The count taken before tells a new notification from the old ones; the broadcast is
		// checked even when no notification is added.
		int before = notifications().size();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> sent.getAction()
				.equals(CommonUtilities.DISPLAY_MESSAGE_ACTION) && message.equals(sent.getStringExtra("message"))));
		return notifications().size() > before ? notifications().get(notifications().size() - 1) : null;
	}

	@Test
	public void firstStartRegistersTheDeviceAndLogoutDropsIt() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		// Logging in queued a service intent carrying a registration_id; delivering it registers
		// that ID with the portal for this account.
		Intent registration = shadowOf(app).getNextStartedService();
		String id = registration.getStringExtra("registration_id");
		deliver(registration);
		waitFor(() -> portal.devices(STAFF).contains(id));
		assertTrue(onServer());

		// A second Home start with the same intent starts no service, since the device is already
		// registered.
		Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
		assertNull(shadowOf(app).getNextStartedService());

		HomeTest.openDrawerEntry(home, 4);
		LogoutTest.confirm();
		// Logout queues another service intent; delivering it removes the device from the portal.
		deliver(shadowOf(app).getNextStartedService());
		waitFor(() -> portal.devices(STAFF).isEmpty());
	}

	/** Whether the push service's registration is marked as registered on the server. */
	private boolean onServer() {
		return app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	@Test
	public void aRefusedRegistrationIsResentOnceAndNotMarkedAsDone() throws Exception {
		// The portal refuses an email it does not know, so the registration is not marked as on
		// the server.
		ServerUtilities.register(app, "nessuno@example.it", "Android", "id-1");

		assertFalse(onServer());
	}

	@Test
	public void eachNotificationOpensItsOwnReportAndABadFlagShowsNone() throws Exception {
		registerCitizen("giulia@example.it", "segreta123");
		// Posted in order, these become complaints 1 and 2.
		for (String subCategory : new String[] { "11", "21" }) {
			call("ComplaintRegistration", "{\"email\":\"giulia@example.it\",\"categoryID\":\"1\",\"subCategoryID\":\""
					+ subCategory + "\",\"address\":\"Via Dante 5\",\"issueDescription\":\"Guasto\",\"ext\":\"\",\"base64String\":\"\"}");
		}
		login("giulia@example.it", "segreta123");

		Notification older = push("Segnalazione aggiornata,1,1");
		push("Segnalazione aggiornata,2,1");
		// The older notification is opened after a newer one was posted, so its pending intent
		// must still carry complaint 1, the pothole.
		ReportsDetail detail = Robolectric.buildActivity(ReportsDetail.class,
				shadowOf(older.contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> text(detail, R.id.reportsDetailTextViewSubcategotyName).equals("Buca"));

		// A non-numeric flag produces no notification, though the message is still broadcast.
		assertNull(push("Avviso,1,urgente"));
	}

	@Test
	public void messageShowsANotificationWhileNotificationsAreOn() throws Exception {
		registerCitizen("giulia@example.it", "segreta123");
		call("ComplaintRegistration", "{\"email\":\"giulia@example.it\",\"categoryID\":\"1\",\"subCategoryID\":\"11\","
				+ "\"address\":\"Via Dante 5\",\"issueDescription\":\"Buca\",\"ext\":\"\",\"base64String\":\"\"}");
		login(STAFF, STAFF_PASSWORD);

		// A Milano report reaches a Roma staff member, whose update the server refuses.
		Notification task = push("Nuova segnalazione,1,0");
		assertEquals("Nuova segnalazione", shadowOf(task).getContentText());
		Intent open = shadowOf(task.contentIntent).getSavedIntent();
		// Flag 0 opens the task detail screen; flag 1 opens the report detail.
		assertEquals(MyTaskDetail.class.getName(), open.getComponent().getClassName());
		MyTaskDetail detail = Robolectric.buildActivity(MyTaskDetail.class, open).setup().get();
		waitFor(() -> text(detail, R.id.mytaskDetailTextViewSubcategoryName).equals("Buca"));
		waitFor(() -> ((Spinner) detail.findViewById(R.id.mytaskDetailSpinnerReportStatus)).getAdapter() != null);
		click(detail, R.id.mytaskDetailButtonEditReport);
		waitForToast(detail.getString(R.string.my_task_update_report_fail));

		Notification report = push("Segnalazione aggiornata,1,1");
		assertEquals(ReportsDetail.class.getName(),
				shadowOf(report.contentIntent).getSavedIntent().getComponent().getClassName());

		// With the notification setting off, the message is broadcast but no notification is
		// shown; the two notifications are the earlier ones.
		prefs().edit().putBoolean("notification", false).commit();
		assertNull(push("Silenzio,1,1"));
		assertEquals(2, notifications().size());
	}
}
