/*
 * Robolectric tests that log in through the PortalTest helpers and then drive HomeActivity with
 * tile clicks, drawer taps and back presses. They check which activity gets started, which
 * fragment fills the frame container, and what ends up in the preferences. Drawer taps and
 * re-creations are followed by idling the main looper, so that posted fragment transactions finish
 * before the assertions run.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norronor.alerts.MunicipalityAlert;
import com.android.norronor.allcomplaints.AllComplaints;
import com.android.norronor.faq.FAQ;
import com.android.norronor.mytask.MyTask;
import com.android.norronor.profilo.EditProfile;
import com.android.norronor.segnala.Segnala;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.sidenavigation.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** Home, FAQ and preferences. */
public class HomeTest extends PortalTest {

	/** Opens the drawer's entry at the position, as a tap on it does. */
	static void openDrawerEntry(HomeActivity home, int position) {
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		// A null view is enough for performItemClick to reach the list's item-click listener; the
		// position also serves as the id.
		drawer.performItemClick(null, position, position);
		// Running the queued main-thread work commits the fragment change, so page() sees the new
		// page straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object page(HomeActivity home) {
		// Returns the fragment in the frame container, or null if none is attached.
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	@Test
	public void barShowsTheMunicipalityAndTheTilesOpenTheirScreens() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		TextView title = (TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTextViewTitle);
		ImageView logo = (ImageView) home.getSupportActionBar().getCustomView().findViewById(R.id.actionBarImageViewTopImage);

		assertEquals("Comune di Roma", title.getText().toString());
		// The logo arrives asynchronously, so the test polls until a drawable is set before it
		// reads the bitmap.
		waitFor(() -> logo.getDrawable() != null);
		assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		// tiles and screens are parallel arrays: tiles[i] must start screens[i], so the two have
		// to change together.
		int[] tiles = { R.id.mainLinearLayoutSegnala, R.id.mainLinearLayoutSegnalaZioni,
				R.id.mainLinearLayoutMunicipalityAlerts, R.id.mainLinearLayoutAllComplaints };
		Class<?>[] screens = { Segnala.class, Segnalazioni.class, MunicipalityAlert.class, AllComplaints.class };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// With no active network the connection check fails, so the same tile only shows a toast
		// and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(home, R.id.mainLinearLayoutSegnala);
		assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pagesWorkAgainWhenTheScreenIsRecreated() throws Exception {
		// The logged-in activity's intent gives a fresh HomeActivity the same extras.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
				login(STAFF, STAFF_PASSWORD).getIntent()).setup();
		// Re-creation brings pages back through their no-argument constructors, so each page must
		// rebuild its own dependencies, as FAQ does when its activity field is null.
		screen.recreate();
		click(screen.get(), R.id.mainLinearLayoutSegnala);
		assertEquals(Segnala.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Drawer entry i is expected to show pages[i].
		Class<?>[] pages = { EditProfile.class, FAQ.class, Preferences.class, MyTask.class };
		for (int entry = 0; entry < pages.length; entry++) {
			openDrawerEntry(screen.get(), entry);
			// Waits until no dialog is showing, so the re-creation does not interrupt a page that
			// is still loading.
			waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			screen.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(pages[entry].isInstance(page(screen.get())));
		}
	}

	@Test
	public void backReturnsToTheHomePageAndLeavesFromIt() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		openDrawerEntry(home, 0);
		assertTrue(page(home) instanceof EditProfile);

		// The first back replaces the drawer page with the home page without finishing the
		// activity.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(home) instanceof MainActivity);
		assertFalse(home.isFinishing());

		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Leaving from the home page also stores 0 under GCMRegister; the -1 default proves the
		// key was written.
		assertEquals(0, prefs().getInt("GCMRegister", -1));
	}

	@Test
	public void faqPageLoadsTheServersPage() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);

		openDrawerEntry(home, 1);

		WebView page = (WebView) ((FAQ) page(home)).getView();
		// The page URL is the portal's base URL followed by Mobile/FAQ.aspx.
		assertEquals(portal.baseUrl() + "Mobile/FAQ.aspx", shadowOf(page).getLastLoadedUrl());
		// The \A delimiter makes next() return the whole body, which must contain the page's
		// heading text.
		assertTrue(new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")
				.useDelimiter("\\A").next().contains("Domande frequenti"));
	}

	@Test
	public void notificationSwitchShowsAndFlipsTheStoredChoice() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		openDrawerEntry(home, 2);
		ImageView toggle = (ImageView) home.findViewById(R.id.preferencesImageViewNotficationOnOff);
		// The switch starts on, and each tap flips both the stored flag and the icon.
		assertEquals(R.drawable.switch_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		toggle.performClick();
		// Each read uses the opposite default, so the assertion fails if the tap never wrote the
		// key.
		assertFalse(prefs().getBoolean("notification", true));
		assertEquals(R.drawable.switch_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		toggle.performClick();
		assertTrue(prefs().getBoolean("notification", false));
		assertEquals(R.drawable.switch_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}
}
