/*
 * Drives the forgot-password screen opened from the login screen's link. submit types an email and
 * taps the submit button. Each case is judged by its toast, by whether the screen finishes, and by
 * the portal's list of sent mails.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgot password. */
public class ForgotPasswordTest extends PortalTest {

	private ForgotPassword open() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.loginTextViewForgetPassword);
		return next(ForgotPassword.class);
	}

	private static void submit(ForgotPassword screen, String email) {
		type(screen, R.id.forgotPasswordEditTextUsername, email);
		click(screen, R.id.forgotPasswordButtonSubmit);
	}

	@Test
	public void registeredEmailIsSentAndCloses() throws Exception {
		ForgotPassword screen = open();

		submit(screen, STAFF);

		waitForToast(screen.getString(R.string.password_sent));
		assertTrue(screen.isFinishing());
		// STAFF is a registered account, so it is the first and only address the portal records as
		// mailed.
		assertEquals(STAFF, portal.sentMails().get(0));
	}

	@Test
	public void blankMalformedAndUnknownEmailsShowTheirMessages() throws Exception {
		ForgotPassword screen = open();

		// The three submits run in order on one screen: blank, malformed, then unknown. None of
		// them may close the screen or send mail.
		submit(screen, "");
		waitForToast(screen.getString(R.string.enter_email));
		submit(screen, "non-una-email");
		waitForToast(screen.getString(R.string.invalid_email));
		submit(screen, "nessuno@example.it");
		waitForToast(screen.getString(R.string.failed_to_send_mail));

		assertFalse(screen.isFinishing());
		assertTrue(portal.sentMails().isEmpty());
	}
}
