/*
 * Checks what LoginActivity does when started as the launcher's entry. With no stored login, it
 * shows the login screen and stays open. When the default preferences hold login as true and a
 * userType, it starts HomeActivity with that userType and finishes.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
	}

	@Test
	public void launcherShowsTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();

		assertNotNull(login.findViewById(R.id.loginButtonLogin));
		assertFalse(login.isFinishing());
	}

	@Test
	public void userStillLoggedInGoesStraightHome() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("login", true).putString("userType", "Staff").commit();

		// Only create runs, because the redirect to HomeActivity can already be seen after it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher()).create().get();

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// HomeActivity is given the stored userType as an extra.
		assertEquals("Staff", home.getStringExtra("userType"));
		assertTrue(login.isFinishing());
	}
}
