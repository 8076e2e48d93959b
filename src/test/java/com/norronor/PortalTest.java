package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import reportsportal.ReportsPortalServer;

/**
 * The jobs' tests run the app against the portal stand-in, started on this machine for each test,
 * as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
	protected static final String STAFF = "staff.roma@comune.example";
	protected static final String STAFF_PASSWORD = "staffroma1";

	protected ReportsPortalServer portal;
	protected Application app;

	@Before
	public void startPortal() throws Exception {
		portal = new ReportsPortalServer(0);
		System.setProperty("webservice.base", portal.baseUrl());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until a screen is started, checks that it is the given one and starts it. */
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view that opens a state or city list until the list shows (it opens once the
	 * list has loaded), then picks the entry at the position.
	 */
	protected static void pick(View opener, int position) throws Exception {
		waitFor(() -> {
			opener.performClick();
			Dialog list = ShadowDialog.getLatestDialog();
			return list != null && list.isShowing() && list.findViewById(R.id.list) != null;
		});
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(null, position, position);
	}

	/** Posts one call to the portal stand-in, as the app does, and returns the reply. */
	protected String call(String name, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(portal.baseUrl()
				+ "WCFServices/UserRegistration.svc/" + name).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/json");
		connection.getOutputStream().write(json.getBytes("UTF-8"));
		Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return reply.next();
	}

	/** Registers a citizen of Milano on the portal. */
	protected void registerCitizen(String email, String password) throws Exception {
		call("CitizenRegistration", "{\"firstName\":\"Giulia\",\"lastName\":\"Verdi\",\"email\":\""
				+ email + "\",\"password\":\"" + password + "\",\"stateID\":\"2\",\"cityID\":\"20\"}");
	}

	/** Logs in through the login screen and returns the Home screen it opens. */
	protected HomeActivity login(String email, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginEditTextUsername, email);
		type(login, R.id.loginEditTextPassword, password);
		click(login, R.id.loginButtonLogin);
		return next(HomeActivity.class);
	}
}
