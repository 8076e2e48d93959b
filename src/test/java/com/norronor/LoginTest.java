/*
 * Logs in through the login screen against the portal. It checks what a session stores in the
 * default SharedPreferences, the drawer each user type gets, and the toasts for blank fields, a
 * wrong password and no connection.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
public class LoginTest extends PortalTest {

	/**
	 * Names come from the drawer adapter's SliderMenu items in order, so the indexes match the
	 * positions HomeTest.openDrawerEntry opens.
	 */
	private String[] drawer(HomeActivity home) {
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		String[] names = new String[drawer.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((com.android.norronor.sidenavigation.SliderMenu) drawer.getAdapter().getItem(i)).getName();
		}
		return names;
	}

	@Test
	public void staffMemberReachesHomeWithMyTask() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);

		assertEquals("Staff", home.getIntent().getStringExtra("userType"));
		assertEquals("Staff", prefs().getString("userType", ""));
		assertEquals(STAFF, prefs().getString("email", ""));
		// These municipality values come from the account seeded on the portal for this staff
		// member.
		assertEquals("100", prefs().getString("municipalityID", ""));
		assertEquals("Comune di Roma", prefs().getString("municipalityName", ""));
		assertEquals("Images/municipality/roma.png", prefs().getString("municipalityLogo", ""));
		assertTrue(prefs().getBoolean("login", false));
		// Staff get My Task at index 3; citizens get Logout there and four entries in all.
		assertEquals("My Task", drawer(home)[3]);
	}

	@Test
	public void citizenReachesHomeWithoutMyTask() throws Exception {
		registerCitizen("giulia@example.it", "segreta123");

		HomeActivity home = login("giulia@example.it", "segreta123");

		assertEquals("Citizen", prefs().getString("userType", ""));
		assertEquals("Comune di Milano", prefs().getString("municipalityName", ""));
		assertEquals("Logout", drawer(home)[3]);
		assertEquals(4, drawer(home).length);
	}

	@Test
	public void blankFieldsWrongPasswordAndNoConnectionShowTheirMessages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginEditTextUsername, STAFF);
		// Only the username is filled in, so the blank-field check fires.
		click(login, R.id.loginButtonLogin);
		waitForToast(login.getString(R.string.msgforblankusernamepassword));

		type(login, R.id.loginEditTextPassword, "sbagliata");
		click(login, R.id.loginButtonLogin);
		waitForToast(login.getString(R.string.loginfailed));
		// The network goes away only after the wrong-password reply, so the third attempt fails on
		// the connection check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, R.id.loginEditTextPassword, STAFF_PASSWORD);
		click(login, R.id.loginButtonLogin);
		// Read at once, without waiting, because the no-connection toast shows during the click
		// itself.
		assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("login", false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
