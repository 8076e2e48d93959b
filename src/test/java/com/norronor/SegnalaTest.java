/*
 * Robolectric tests follow a citizen's report from the home screen through Segnala's category,
 * location and report tabs. Native graphics mode makes the bitmaps really encode and decode. The
 * first test takes its place from the location and geocoder answers that HostShadows is given, and
 * attaches a camera photo. The second test types an address, meets the portal's territory check,
 * and attaches a gallery photo. Both tests then read the report back from the portal and check its
 * photo and fields.
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.norronor.segnala.CategoryTab;
import com.android.norronor.segnala.LocationTab;
import com.android.norronor.segnala.ReportTab;
import com.android.norronor.segnala.Segnala;
import com.android.norronor.segnala.SubCategoryItem;
import com.norronor.host.HostShadows;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Report a problem. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegnalaTest extends PortalTest {

	/**
	 * Segnala hosts each tab as a child activity of its LocalActivityManager. The current one is
	 * the tab on screen.
	 */
	private static Activity tab(Segnala segnala) {
		return segnala.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks the row with no view, using the position as its id.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** Picks the category and sub-category and answers the GPS question; returns the next Segnala. */
	private Segnala chooseCategory(int category, int subCategory, int gpsAnswer) throws Exception {
		// The account must already exist, which registerCitizen sees to in each test. The category
		// is tapped twice: once to check that the back arrow restores the top title and hides
		// itself, and once to go on.
		HomeActivity home = login("giulia@example.it", "segreta123");
		click(home, R.id.mainLinearLayoutSegnala);
		CategoryTab categories = (CategoryTab) tab(next(Segnala.class));
		ListView list = (ListView) categories.findViewById(R.id.categoryTabListViewCategory);
		waitFor(() -> list.getAdapter() != null);
		tap(list, category);
		// The list is swapped for sub-categories only later, so the test waits until its first
		// item has that type.
		waitFor(() -> list.getAdapter().getItem(0) instanceof SubCategoryItem);
		click(categories, R.id.categoryTabImageViewBackArrow);
		waitFor(() -> !(list.getAdapter().getItem(0) instanceof SubCategoryItem));
		assertEquals(categories.getString(R.string.segnala_top_title_text), text(categories, R.id.categoryTabTextViewTopBar));
		assertEquals(View.GONE, categories.findViewById(R.id.categoryTabImageViewBackArrow).getVisibility());
		tap(list, category);
		waitFor(() -> list.getAdapter().getItem(0) instanceof SubCategoryItem);
		tap(list, subCategory);
		// The dialog is the GPS question. Only the positive button stores geoservice as true.
		press(ShadowAlertDialog.getLatestAlertDialog(), gpsAnswer);
		assertEquals(gpsAnswer == DialogInterface.BUTTON_POSITIVE, prefs().getBoolean("geoservice", false));
		// The category tab finishes and a new Segnala carries the location tab.
		assertTrue(categories.isFinishing());
		return next(Segnala.class);
	}

	/** Writes a picture, as the camera or the gallery holds it. */
	private static File picture(File file, Bitmap.CompressFormat format) throws Exception {
		// The parent folder is created because the camera's target folder may not exist yet.
		file.getParentFile().mkdirs();
		// The bitmap is 80 pixels wide, while storedReport expects 500. The check therefore shows
		// the photo is resized on its way to the portal, not sent as written.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		// The quality of 90 applies to JPEG only, because PNG is lossless and ignores it.
		bitmap.compress(format, 90, out);
		out.close();
		return file;
	}

	/** Goes on from the location tab and returns the report tab that opens. */
	private ReportTab goOn(LocationTab location) throws Exception {
		click(location, R.id.locationTabButtonNext);
		return (ReportTab) tab(next(Segnala.class));
	}

	private void submit(ReportTab report, String description) throws Exception {
		// Waits for the preview so that the photo has been loaded before the report is sent.
		waitFor(() -> ((ImageView) report.findViewById(R.id.reportTabImageViewPreview)).getDrawable() != null);
		type(report, R.id.reportTabEditTextAddInformation, description);
		click(report, R.id.reportTabButtonSubmitReport);
		waitForToast(report.getString(R.string.report_tab_report_submit));
		next(HomeActivity.class);
	}

	/** The stored report as the portal gives it back, and its photo's width. */
	private String storedReport(int width) throws Exception {
		// The portal numbers a report as its count of reports plus one, so the first one it stores
		// has id 1.
		String report = call("getComplaintByID", "{\"complaintID\":\"1\"}");
		// Pulls complaintImage out of the JSON text. If the key is absent, the whole reply is left
		// and the endsWith check fails, with the reply as its message.
		String image = report.replaceAll(".*\"complaintImage\":\"([^\"]*)\".*", "$1");
		// The portal names the file from the extension the app sends. The name ends in .jpg even
		// for the PNG gallery picture in the second test.
		assertTrue(image, image.endsWith(".jpg"));
		// Reads the photo back over HTTP from the portal, which serves the photos that reports
		// bring.
		assertEquals(width, ImageIO.read(new URL(portal.baseUrl() + image)).getWidth());
		return report;
	}

	@Test
	public void reportFromTheDevicesPlaceWithACameraPhoto() throws Exception {
		registerCitizen("giulia@example.it", "segreta123");
		// The provider must be GPS, because HostLocationManager returns lastKnown only for the
		// provider asked for.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.4642);
		here.setLongitude(9.19);
		HostShadows.HostLocationManager.lastKnown = here;
		Address address = new Address(Locale.ITALY);
		address.setAddressLine(0, "Via Dante 5");
		address.setLocality("Milano");
		// answer is static and shared by all tests, so it is cleared before this test fills it.
		HostShadows.HostGeocoder.answer.clear();
		HostShadows.HostGeocoder.answer.add(address);

		// Category 0 with sub-category 0 is Strade and Buca. The positive answer lets the location
		// tab fill the street and city from the geocoder.
		LocationTab location = (LocationTab) tab(chooseCategory(0, 0, DialogInterface.BUTTON_POSITIVE));
		assertEquals("Strade", text(location, R.id.locationTabTextViewTopBar));
		assertEquals("Via Dante 5", text(location, R.id.locationTabEditTextStreetAddress));
		assertEquals("Milano", text(location, R.id.locationTabEditTextCity));

		ReportTab report = goOn(location);
		assertEquals("Strade", text(report, R.id.reportTabTextViewTopBar));
		// The summary is the sub-category, a blank line, then "Via" before the address, city and
		// state. Lombardia is not set by the test: it comes from the state the portal matches to
		// the user's city.
		assertEquals("Buca\n\nVia Via Dante 5, Milano, Lombardia", text(report, R.id.reportTabTextViewDetailSummary));
		click(report, R.id.reportTabButtonPhoto);
		// Item 0 of the photo dialog is the camera. The test writes the JPEG at the EXTRA_OUTPUT
		// path itself, standing in for the camera. It then returns request code 1 with no data,
		// because the photo is at that path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(shot, Bitmap.CompressFormat.JPEG);
		shadowOf(report).callOnActivityResult(1, Activity.RESULT_OK, null);
		submit(report, "Buca profonda davanti al civico 5");

		String stored = storedReport(500);
		assertTrue(stored, stored.contains("\"subCategoryName\":\"Buca\""));
		assertTrue(stored, stored.contains("\"address\":\"Via Dante 5, Milano, Lombardia\""));
		assertTrue(stored, stored.contains("\"issueDescription\":\"Buca profonda davanti al civico 5\""));
		// The portal gives every new report this status.
		assertTrue(stored, stored.contains("\"complainStatus\":\"Nuova segnalazione\""));
	}

	@Test
	public void typedPlaceIsCheckedByTheServerAndAGalleryPhotoIsSent() throws Exception {
		registerCitizen("giulia@example.it", "segreta123");
		// Category 1 with a negative GPS answer leaves the street empty for typing.
		LocationTab location = (LocationTab) tab(chooseCategory(1, 0, DialogInterface.BUTTON_NEGATIVE));
		assertEquals("", text(location, R.id.locationTabEditTextStreetAddress));

		// The street is checked before the city: each click flags only the first empty field.
		click(location, R.id.locationTabButtonNext);
		assertEquals(location.getString(R.string.location_tab_street_address),
				((EditText) location.findViewById(R.id.locationTabEditTextStreetAddress)).getError().toString());
		type(location, R.id.locationTabEditTextStreetAddress, "Piazza Duomo 1");
		click(location, R.id.locationTabButtonNext);
		assertEquals(location.getString(R.string.location_tab_city),
				((EditText) location.findViewById(R.id.locationTabEditTextCity)).getError().toString());
		// Rome is not the user's city, so the portal's refusal shows as a toast and the tab stays
		// open.
		type(location, R.id.locationTabEditTextCity, "Roma");
		click(location, R.id.locationTabButtonNext);
		waitForToast("L'indirizzo non è nel territorio del tuo comune");
		assertFalse(location.isFinishing());

		// Lowercase milano passes because the portal compares city names without case. The summary
		// then shows Milano as the portal spells it.
		type(location, R.id.locationTabEditTextCity, "milano");
		ReportTab report = goOn(location);
		assertEquals("Lampione spento\n\nVia Piazza Duomo 1, Milano, Lombardia",
				text(report, R.id.reportTabTextViewDetailSummary));
		click(report, R.id.reportTabButtonPhoto);
		// Item 1 of the photo dialog is the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A gallery picture whose path has no extension.
		File plain = picture(new File(app.getFilesDir(), "duomo"), Bitmap.CompressFormat.PNG);
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://gallery/1"), new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return plain.getPath(); }
			public void close() { }
		});
		shadowOf(report).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		waitFor(() -> ((ImageView) report.findViewById(R.id.reportTabImageViewPreview)).getDrawable() != null);
		// A second pick goes through a row inserted under the Uri the pick intent named. The PNG
		// is written at the DATA path the resolver gives back, and this result replaces the first
		// photo.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "duomo.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = app.getContentResolver().insert(gallery.getData(), row);
		Cursor stored = app.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		stored.moveToFirst();
		picture(new File(stored.getString(0)), Bitmap.CompressFormat.PNG);
		stored.close();
		shadowOf(report).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
		submit(report, "Lampione spento da una settimana");

		String saved = storedReport(500);
		assertTrue(saved, saved.contains("\"subCategoryName\":\"Lampione spento\""));
		// The stored address has no "Via" before it, because that word belongs only to the
		// summary.
		assertTrue(saved, saved.contains("\"address\":\"Piazza Duomo 1, Milano, Lombardia\""));
	}
}
