/*
 * Logs a staff member out in three ways: from the drawer, from Home's page and from a list
 * screen's icon. Each time it checks that the session keys are gone, the Login screen starts and
 * the screen left behind finishes.
 */
package com.norronor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.norronor.segnalazioni.Segnalazioni;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout. */
public class LogoutTest extends PortalTest {

	/**
	 * The dialog appears only after the click is handled, so it is waited for before the positive
	 * button is pressed. PushTest reuses this.
	 */
	static void confirm() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private void assertLoggedOut() throws Exception {
		// The default is true, so this passes only if logout stores login as false; it fails if
		// logout removes the key.
		assertFalse(prefs().getBoolean("login", true));
		assertFalse(prefs().contains("email"));
		assertFalse(prefs().contains("userType"));
		next(LoginActivity.class);
	}

	@Test
	public void logoutFromTheDrawerClearsTheSession() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);

		HomeTest.openDrawerEntry(home, 4);
		confirm();

		assertLoggedOut();
		assertFalse(prefs().contains("municipalityName"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void homePagesLogoutClearsTheSession() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);

		((MainActivity) HomeTest.page(home)).logout();
		// logout() is called directly, so the looper is idled to run the work it posts.
		shadowOf(Looper.getMainLooper()).idle();

		assertLoggedOut();
		assertTrue(home.isFinishing());
	}

	@Test
	public void logoutFromAScreensIconClearsTheSession() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		click(home, R.id.mainLinearLayoutSegnalaZioni);
		Segnalazioni reports = next(Segnalazioni.class);

		click(reports, R.id.myTaskImageViewLogout);
		confirm();

		assertLoggedOut();
		assertTrue(reports.isFinishing());
	}
}
