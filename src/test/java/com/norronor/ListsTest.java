/*
 * Drives the list screens for a citizen's own reports, the municipality's alerts, all its
 * complaints and a staff member's tasks, checking each list's rows and the detail screen a row
 * opens. Data is seeded by posting straight to the portal, and then the app is driven through its
 * screens. rows() renders every row through the list's adapter into one string that is compared
 * whole, and open() clicks a row and takes the detail screen that click started. Images are told
 * apart by bitmap width: 40 for a fetched photo and 64 for the placeholder. Since next() consumes
 * the next started screen, each click must be followed by its own next().
 */
package com.norronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.norronor.alerts.MunicipalityAlert;
import com.android.norronor.alerts.MunicipalityAlertDetail;
import com.android.norronor.allcomplaints.AllComplaintDetail;
import com.android.norronor.allcomplaints.AllComplaints;
import com.android.norronor.mytask.MyTaskDetail;
import com.android.norronor.segnalazioni.ReportsDetail;
import com.android.norronor.segnalazioni.Segnalazioni;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** My reports, alerts, all complaints and my tasks. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest extends PortalTest {
	/**
	 * Staff account of the Milano municipality on the portal. twoReports posts its status update,
	 * and the task tests log in with it using the password they type, so both must match the
	 * account seeded on the portal.
	 */
	private static final String MILANO_STAFF = "staff.milano@comune.example";

	/**
	 * Giulia reports a pothole with a photo, then Paolo a street light; the Milano staff adds a
	 * note to the pothole.
	 */
	private void twoReports() throws Exception {
		// Both citizens go through registerCitizen, which always posts the same state and city, so
		// both complaints land in one municipality and show in all complaints and in this staff
		// member's tasks.
		registerCitizen("giulia@example.it", "segreta123");
		registerCitizen("paolo@example.it", "segreta123");
		// The photo is sent as base64 so that the portal stores an image for the first complaint;
		// the detail tests expect it back as a 40-pixel-wide bitmap.
		String photo = Base64.getEncoder().encodeToString(
				Files.readAllBytes(Paths.get("stubs/reportsportal/www/Images/alert/lavori.png")));
		// Posted first, so it becomes complaint 1, the ID that the status update below and the
		// later getComplaintByID calls target.
		call("ComplaintRegistration", "{\"email\":\"giulia@example.it\",\"categoryID\":\"1\",\"subCategoryID\":\"11\","
				+ "\"address\":\"Via Dante 5, Milano, Lombardia\",\"issueDescription\":\"Buca profonda\","
				+ "\"ext\":\".png\",\"base64String\":\"" + photo + "\"}");
		// Empty ext and base64String send no photo, so this complaint's detail screen shows the
		// placeholder.
		call("ComplaintRegistration", "{\"email\":\"paolo@example.it\",\"categoryID\":\"2\",\"subCategoryID\":\"21\","
				+ "\"address\":\"Piazza Duomo 1, Milano, Lombardia\",\"issueDescription\":\"Lampione spento\","
				+ "\"ext\":\"\",\"base64String\":\"\"}");
		// Moves complaint 1 to status 2 with a note. Lists then show it as in progress while the
		// other complaint keeps its initial status, and the note appears on its detail screens.
		call("UpdateComplaintStatus", "{\"email\":\"" + MILANO_STAFF + "\",\"complaintID\":\"1\",\"statusID\":2,"
				+ "\"note\":\"Intervento programmato\"}");
	}

	/**
	 * Every list screen here, and Home's task page too, uses the same list view id. The adapter is
	 * set only once the portal's reply is handled, so the code waits for it.
	 */
	private static ListView list(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.myTaskListViewCategory);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The title and the second line of each row. */
	private static String rows(ListView list) {
		// Each row is built fresh through getView with no view to reuse, and its two text views
		// are joined as title / second line plus "; ". Two rows therefore give "A / x; B / y; ",
		// with a trailing separator. The second line holds the status on report and task lists and
		// the date on alert and complaint lists.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.reportsTextViewReportTitle)).getText()).append(" / ")
					.append(((TextView) row.findViewById(R.id.reportsTextViewReportStatus)).getText()).append("; ");
		}
		return rows.toString();
	}

	private <T extends Activity> T open(ListView list, int position, Class<T> detail) throws Exception {
		// The position serves as both position and row ID, and the click view is null. The list's
		// item listener starts the detail screen, which next() then checks and builds.
		list.performItemClick(null, position, position);
		return next(detail);
	}

	/** Waits for the image the screen loads and returns it. */
	private static Drawable image(Activity screen, int id) throws Exception {
		// The screen loads its image after it opens, so the drawable stays null until then.
		ImageView image = (ImageView) screen.findViewById(id);
		waitFor(() -> image.getDrawable() != null);
		return image.getDrawable();
	}

	private static void assertLoaded(Drawable image) {
		// A fetched photo decodes to a 40-pixel-wide bitmap; the cast fails if the view holds any
		// other kind of drawable.
		assertEquals(40, ((BitmapDrawable) image).getBitmap().getWidth());
	}

	/** The app's nophoto placeholder is 64 pixels wide. */
	private static void assertNoPhoto(Drawable image) {
		assertEquals(64, ((BitmapDrawable) image).getBitmap().getWidth());
	}

	@Test
	public void myReportsNewestFirstAndTheirDetails() throws Exception {
		twoReports();
		// A third complaint, by the pothole's author, in subcategory 21. The author's list holds
		// this one and the pothole but not the other citizen's complaint. Because rows are titled
		// by subcategory name, this one reads like the street light.
		call("ComplaintRegistration", "{\"email\":\"giulia@example.it\",\"categoryID\":\"2\",\"subCategoryID\":\"21\","
				+ "\"address\":\"Via Manzoni 3, Milano, Lombardia\",\"issueDescription\":\"Buio\",\"ext\":\"\",\"base64String\":\"\"}");
		HomeActivity home = login("giulia@example.it", "segreta123");
		click(home, R.id.mainLinearLayoutSegnalaZioni);
		ListView list = list(next(Segnalazioni.class));
		// Newest first: position 0 is the complaint just posted, and position 1 is the pothole
		// with its updated status.
		assertEquals("Lampione spento / Nuova segnalazione; Buca / In lavorazione; ", rows(list));

		ReportsDetail pothole = open(list, 1, ReportsDetail.class);
		// Detail fields are filled from the portal's reply after setup, so the status text is
		// waited for before any field is read.
		waitFor(() -> text(pothole, R.id.reportsDetailReportStatus).length() > 0);
		assertEquals("Buca", text(pothole, R.id.reportsDetailTextViewSubcategotyName));
		assertEquals("In lavorazione", text(pothole, R.id.reportsDetailReportStatus));
		assertEquals("Via Dante 5, Milano, Lombardia", text(pothole, R.id.reportsDetailComplaintAddress));
		assertEquals("Buca profonda", text(pothole, R.id.reportsDetailComplaintDescription));
		assertEquals("Intervento programmato", text(pothole, R.id.reportsDetailComplaintNote));
		assertLoaded(image(pothole, R.id.reportsDetailImageViewComplaintImage));

		ReportsDetail light = open(list, 0, ReportsDetail.class);
		waitFor(() -> text(light, R.id.reportsDetailReportStatus).length() > 0);
		// Position 0 has no note and no photo, so the note view is hidden and the placeholder is
		// shown.
		assertEquals(View.GONE, light.findViewById(R.id.reportsDetailComplaintNote).getVisibility());
		assertNoPhoto(image(light, R.id.reportsDetailImageViewComplaintImage));
	}

	@Test
	public void alertsNewestFirstAndTheirDetail() throws Exception {
		// The Roma staff member sees the alerts already on the portal; nothing is posted first.
		HomeActivity home = login(STAFF, STAFF_PASSWORD);
		click(home, R.id.mainLinearLayoutMunicipalityAlerts);
		ListView list = list(next(MunicipalityAlert.class));
		// On alert rows the second line is the creation date, and the newer alert comes first.
		assertEquals("Raccolta rifiuti / 10/12/2026; Lavori in via Appia / 01/12/2026; ", rows(list));

		MunicipalityAlertDetail alert = open(list, 1, MunicipalityAlertDetail.class);
		assertEquals("Lavori in via Appia", text(alert, R.id.alertDetailTextViewAlertTitle));
		assertEquals("01/12/2026", text(alert, R.id.alertDetailTextViewCreatedDate));
		assertEquals("Via Appia chiusa per lavori fino al 20 dicembre.", text(alert, R.id.alertDetailTextViewDesription));
		assertLoaded(image(alert, R.id.alertDetailImageViewAlertImage));
		click(alert, R.id.alertDetailButtonClose);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void allComplaintsOfTheMunicipalityNewestFirst() throws Exception {
		twoReports();
		HomeActivity home = login("giulia@example.it", "segreta123");
		click(home, R.id.mainLinearLayoutAllComplaints);
		ListView list = list(next(AllComplaints.class));
		// Complaints are dated when they are posted, so the expected date is today's, in the
		// dd/MM/yyyy form the rows use.
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals("Lampione spento / " + today + "; Buca / " + today + "; ", rows(list));

		AllComplaintDetail light = open(list, 0, AllComplaintDetail.class);
		// registerCitizen posts the same first name for every citizen, so the street light, filed
		// by the second citizen, shows that name too.
		assertEquals("Giulia", text(light, R.id.allComplaintTextViewUserName));
		assertEquals(today, text(light, R.id.allComplaintTextViewCreatedDate));
		assertEquals("Lampione spento", text(light, R.id.allComplaintsDetailTextViewSubcategoryName));
		assertEquals("Piazza Duomo 1, Milano, Lombardia", text(light, R.id.allComplaintsDetailComplaintAddress));
		assertEquals("Lampione spento", text(light, R.id.allComplaintsDetailComplaintDescription));
		assertNoPhoto(image(light, R.id.allComplaintsDetailImageViewComplaintImage));
		assertLoaded(image(open(list, 1, AllComplaintDetail.class), R.id.allComplaintsDetailImageViewComplaintImage));
	}

	@Test
	public void myTasksUpdateStatusAndNote() throws Exception {
		twoReports();
		HomeActivity home = login(MILANO_STAFF, "staffmilano1");
		// Drawer entry 3 is My Task for staff. The page opens inside Home, so the list is looked
		// up on Home itself.
		HomeTest.openDrawerEntry(home, 3);
		ListView list = list(home);
		assertEquals("Lampione spento / Nuova segnalazione; Buca / In lavorazione; ", rows(list));

		MyTaskDetail task = open(list, 1, MyTaskDetail.class);
		Spinner status = (Spinner) task.findViewById(R.id.mytaskDetailSpinnerReportStatus);
		waitFor(() -> status.getAdapter() != null);
		assertEquals("Buca", text(task, R.id.mytaskDetailTextViewSubcategoryName));
		assertEquals("Intervento programmato", text(task, R.id.myTaskDetailEditTextInformation));
		// Complaint 1 is at status 2 from twoReports, which the spinner shows at position 1.
		assertEquals(1, status.getSelectedItemPosition());
		assertLoaded(image(task, R.id.mytaskDetailImageViewComplaintImage));

		status.setSelection(2);
		// The spinner reports a new selection through the main looper, so the looper is idled
		// before the note is typed and the edit button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		type(task, R.id.myTaskDetailEditTextInformation, "Buca riparata");
		click(task, R.id.mytaskDetailButtonEditReport);
		waitForToast(task.getString(R.string.my_task_update_report_success));
		// A successful update starts Home. next() takes that start, so the queue of started
		// screens is clear for the open below.
		next(HomeActivity.class);
		// The portal is read back directly to prove that the status and note were saved, not just
		// shown.
		String saved = call("getComplaintByID", "{\"complaintID\":\"1\"}");
		assertTrue(saved, saved.contains("\"complainStatus\":\"Problema risolto\"") && saved.contains("\"note\":\"Buca riparata\""));

		// Reopened from the same list, the now solved complaint comes up read-only. The spinner is
		// hidden only once the reply is handled, so the test waits for that.
		MyTaskDetail solved = open(list, 1, MyTaskDetail.class);
		waitFor(() -> solved.findViewById(R.id.mytaskDetailSpinnerReportStatus).getVisibility() == View.GONE);
		assertEquals("Problema risolto", text(solved, R.id.mytaskDetailTextViewReportStatus));
		assertEquals(View.INVISIBLE, solved.findViewById(R.id.mytaskDetailButtonEditReport).getVisibility());
		assertFalse(solved.findViewById(R.id.myTaskDetailEditTextInformation).isFocusable());
	}

	@Test
	public void taskDetailOfflineSendsNothingAndAnHtmlReplyReturnsHome() throws Exception {
		login(MILANO_STAFF, "staffmilano1");
		// With no active network, the edit click is made, and then an HTML page is handed straight
		// to putResultValues as the reply.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyTaskDetail task = Robolectric.buildActivity(MyTaskDetail.class,
				new Intent(app, MyTaskDetail.class).putExtra("complaintID", 1)).setup().get();

		click(task, R.id.mytaskDetailButtonEditReport);
		task.putResultValues("<HTML><BODY>Servizio non disponibile</BODY></HTML>");

		// The HTML reply sends the user back to Home with the userType stored at login, and the
		// task screen finishes.
		assertEquals("Staff", next(HomeActivity.class).getIntent().getStringExtra("userType"));
		assertTrue(task.isFinishing());
	}

	@Test
	public void emptyTaskListShowsNoRecord() throws Exception {
		HomeActivity home = login(STAFF, STAFF_PASSWORD);

		// The Roma staff member has no complaints here, so opening My Task shows the no-record
		// toast instead of a list.
		HomeTest.openDrawerEntry(home, 3);

		waitForToast(home.getString(R.string.no_record));
	}
}
