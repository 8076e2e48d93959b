/*
 * Opens the profile page, drawer entry 0 on Home, as a staff member. The page loads from the
 * portal, and an update is read back from the portal. Blank or unmatched passwords set errors on
 * their fields, and cancel returns to Home's main page. A Facebook account instead gets a dialog
 * saying it cannot edit, and that dialog's button also returns to the main page.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile. */
public class ProfileTest extends PortalTest {

	private static String error(HomeActivity home, int id) {
		// Returns null when the field has no error, so a missing error fails the comparison
		// against the message.
		CharSequence error = ((EditText) home.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void profileLoadsAndAnUpdateIsSaved() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		HomeTest.openDrawerEntry(home, 0);
		// Fields fill in from the portal's reply, so the seeded first name is waited for before
		// anything is read.
		waitFor(() -> text(home, R.id.profileEditTextFristName).equals("Anna"));
		assertEquals("Bruni", text(home, R.id.profileEditTextLastName));
		assertEquals(STAFF_PASSWORD, text(home, R.id.profileEditTextPassword));

		type(home, R.id.profileEditTextFristName, "Annalisa");
		type(home, R.id.profileEditTextPassword, "nuova1234");
		type(home, R.id.profileEditTextRePassword, "nuova1234");
		click(home, R.id.profileButtonUpdateProfile);

		waitForToast(home.getString(R.string.profile_successfully_update_profile));
		// Read back from the portal to prove that the new name and password were saved.
		String saved = call("getStaffInfo", "{\"email\":\"" + STAFF + "\"}");
		assertTrue(saved, saved.contains("\"firstName\":\"Annalisa\"") && saved.contains("\"password\":\"nuova1234\""));
	}

	@Test
	public void blankOrUnmatchedPasswordShowsItsErrorAndCancelReturnsHome() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		HomeTest.openDrawerEntry(home, 0);
		waitFor(() -> text(home, R.id.profileEditTextFristName).equals("Anna"));

		type(home, R.id.profileEditTextPassword, "");
		click(home, R.id.profileButtonUpdateProfile);
		// The error is set during the click, so it is checked without waiting.
		assertEquals(home.getString(R.string.profile_password_not_blank), error(home, R.id.profileEditTextPassword));

		type(home, R.id.profileEditTextPassword, "nuova1234");
		type(home, R.id.profileEditTextRePassword, "diversa12");
		click(home, R.id.profileButtonUpdateProfile);
		assertEquals(home.getString(R.string.profile_repassword_not_match), error(home, R.id.profileEditTextRePassword));

		click(home, R.id.profileButtonCancel);
		waitFor(() -> HomeTest.page(home) instanceof MainActivity);
	}

	@Test
	public void facebookAccountIsToldItCannotEdit() throws Exception {
		call("FacebookLogin", "{\"userName\":\"fb@example.it\",\"firstName\":\"Fabio\",\"lastName\":\"Bini\",\"stateID\":\"1\",\"cityID\":\"10\"}");
		// System properties are JVM-wide, so this one is set only for the Facebook click and
		// cleared right after.
		System.setProperty("facebook.email", "fb@example.it");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.loginButtonFacebookLogin);
		System.clearProperty("facebook.email");
		HomeActivity home = next(HomeActivity.class);

		HomeTest.openDrawerEntry(home, 0);

		// The positive button is waited for along with the dialog, so that pressing it below finds
		// a button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.profile_dialog_not_access_profile),
				shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> HomeTest.page(home) instanceof MainActivity);
	}
}
