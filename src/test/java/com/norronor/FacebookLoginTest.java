/*
 * Robolectric tests for the Facebook login button. clickFacebook sets the facebook.* system
 * properties that supply the account's email and names, then builds LoginActivity and taps the
 * button. A registered email goes straight to HomeActivity. An unknown one opens the state and
 * city dialog, which has to be completed before the home screen opens, and submitting it blank
 * only marks the fields.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with Facebook. */
public class FacebookLoginTest extends PortalTest {

	@After
	public void signOutOfFacebook() {
		// Only the email is cleared after each test; the next clickFacebook call overwrites the
		// first and last names.
		System.clearProperty("facebook.email");
	}

	private LoginActivity clickFacebook(String email) {
		System.setProperty("facebook.email", email);
		System.setProperty("facebook.first_name", "Marco");
		System.setProperty("facebook.last_name", "Rossi");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.loginButtonFacebookLogin);
		return login;
	}

	private static AlertDialog stateCityDialog() throws Exception {
		// The dialog appears asynchronously and another alert may already exist, so the wait also
		// requires the state field that marks the state and city dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogTextViewStatePopup) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void knownAccountReachesHome() throws Exception {
		// Registering the email beforehand makes the Facebook login match an existing account, so
		// no dialog appears.
		registerCitizen("marco@example.it", "segreta123");

		clickFacebook("marco@example.it");

		next(HomeActivity.class);
		assertEquals("marco@example.it", prefs().getString("email", ""));
		assertEquals("Comune di Milano", prefs().getString("municipalityName", ""));
	}

	@Test
	public void newAccountPicksStateAndCityAndReachesHome() throws Exception {
		clickFacebook("nuovo@example.it");
		AlertDialog dialog = stateCityDialog();

		// The state is picked before the city, and the first city then offered is expected to be
		// Roma.
		pick(dialog.findViewById(R.id.dialogTextViewStatePopup), 0);
		pick(dialog.findViewById(R.id.dialogTextViewCityPopup), 0);
		assertEquals("Roma", ((TextView) dialog.findViewById(R.id.dialogTextViewCityPopup)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		next(HomeActivity.class);
		assertEquals("Comune di Roma", prefs().getString("municipalityName", ""));
		// The new account is stored as a Citizen, and the portal's staff record for the email
		// contains "FB User".
		assertEquals("Citizen", prefs().getString("userType", ""));
		assertTrue(call("getStaffInfo", "{\"email\":\"nuovo@example.it\"}").contains("FB User"));
	}

	@Test
	public void blankPickShowsTheFieldErrors() throws Exception {
		LoginActivity login = clickFacebook("nuovo@example.it");
		AlertDialog dialog = stateCityDialog();

		// Pressing OK with nothing picked leaves the dialog up and sets an error on both fields at
		// once.
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals(login.getString(R.string.register_text_choose_state),
				((TextView) dialog.findViewById(R.id.dialogTextViewStatePopup)).getError().toString());
		assertEquals(login.getString(R.string.register_text_choose_city),
				((TextView) dialog.findViewById(R.id.dialogTextViewCityPopup)).getError().toString());
	}
}
