/*
 * Robolectric tests drive the registration screen that the login screen opens. The main test
 * checks the order in which the screen reports field errors: email and password first, then state,
 * then city, then the password confirmation. Once the form is valid it checks that the account can
 * log in. The other tests check that a taken email shows the portal's own message, and that back
 * returns to the login screen. The helpers open, fill and error share this path: open reaches the
 * screen, fill types the text fields, and error reads what a field flags.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Register. */
public class RegistrationTest extends PortalTest {

	/**
	 * Goes through the login screen's register button, as a user does, rather than building
	 * RegistrationActivity directly, so every test starts from the same path.
	 */
	private RegistrationActivity open() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.loginButtonRegister);
		return next(RegistrationActivity.class);
	}

	/**
	 * Only the five text fields are typed. The state and city pickers keep whatever an earlier
	 * pick left in them, which the main test relies on when it refills the form.
	 */
	private static void fill(RegistrationActivity screen, String email, String password, String confirmation) {
		type(screen, R.id.registerEditTextFristName, "Luca");
		type(screen, R.id.registerEditTextLastName, "Neri");
		type(screen, R.id.registerEditTextEmail, email);
		type(screen, R.id.registerEditTextPassword, password);
		type(screen, R.id.registerEditTextConfirmPassword, confirmation);
	}

	/**
	 * Gives null for a field with no error, so assertNull can prove that a check never ran.
	 */
	private static String error(RegistrationActivity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void checksInTheCodesOrderThenMakesTheAccount() throws Exception {
		RegistrationActivity screen = open();

		// After a single click, both the email and the password errors are set, so these two
		// checks do not stop at the first failure.
		fill(screen, "luca@", "corta", "corta");
		click(screen, R.id.registerButtonRegister);
		assertEquals(screen.getString(R.string.registererrorvalidmail), error(screen, R.id.registerEditTextEmail));
		assertEquals(screen.getString(R.string.registererrorpassword), error(screen, R.id.registerEditTextPassword));

		// The confirmation differs here, yet its field stays clean while the state error shows.
		// The state check therefore comes first and stops the later ones.
		fill(screen, "luca@example.it", "segreta123", "diversa123");
		click(screen, R.id.registerButtonRegister);
		assertEquals(screen.getString(R.string.register_text_choose_state),
				error(screen, R.id.registerTextViewStatePopup));
		assertNull(error(screen, R.id.registerEditTextConfirmPassword));

		pick(screen.findViewById(R.id.registerTextViewStatePopup), 1);
		click(screen, R.id.registerButtonRegister);
		assertEquals(screen.getString(R.string.register_text_choose_city),
				error(screen, R.id.registerTextViewCityPopup));
		// Under the state at index 1, the city at index 1 is Bergamo.
		pick(screen.findViewById(R.id.registerTextViewCityPopup), 1);
		assertEquals("Bergamo", text(screen, R.id.registerTextViewCityPopup));
		// Another state drops the cities of the first until its own have come.
		pick(screen.findViewById(R.id.registerTextViewStatePopup), 0);
		// Clicking the city picker right after the state changes opens a dialog without the list,
		// because the new state's cities have not yet come.
		click(screen, R.id.registerTextViewCityPopup);
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.list));
		pick(screen.findViewById(R.id.registerTextViewCityPopup), 0);
		assertEquals("Roma", text(screen, R.id.registerTextViewCityPopup));
		// The pickers are set back to Bergamo so that the account ends up in the municipality
		// checked after login.
		pick(screen.findViewById(R.id.registerTextViewStatePopup), 1);
		pick(screen.findViewById(R.id.registerTextViewCityPopup), 1);
		// The mismatched confirmation is flagged only now that state and city are valid.
		click(screen, R.id.registerButtonRegister);
		assertEquals(screen.getString(R.string.registererrorconfirmpassword),
				error(screen, R.id.registerEditTextConfirmPassword));

		type(screen, R.id.registerEditTextConfirmPassword, "segreta123");
		click(screen, R.id.registerButtonRegister);
		// The portal's reply comes later, so the test waits until the dialog's positive button
		// reads OK.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& "OK".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Registrazione completata: ora puoi accedere",
				((TextView) done.findViewById(android.R.id.message)).getText().toString());
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// The municipality stored at login comes from the city chosen at registration.
		login("luca@example.it", "segreta123");
		assertEquals("Comune di Bergamo", prefs().getString("municipalityName", ""));
	}

	@Test
	public void takenEmailShowsTheServersMessage() throws Exception {
		RegistrationActivity screen = open();
		// STAFF is already among the portal's users. Rome (state 0, city 0) is a valid pair, so
		// the portal's duplicate-email check is what fails.
		fill(screen, STAFF, "segreta123", "segreta123");
		pick(screen.findViewById(R.id.registerTextViewStatePopup), 0);
		pick(screen.findViewById(R.id.registerTextViewCityPopup), 0);

		click(screen, R.id.registerButtonRegister);

		waitForToast("Email già registrata");
	}

	@Test
	public void backReturnsToLogin() throws Exception {
		RegistrationActivity screen = open();

		// Back starts the login screen again and finishes this one.
		screen.onBackPressed();

		next(LoginActivity.class);
		assertTrue(screen.isFinishing());
	}
}
