/*
 * Shows one complaint's details for a logged-in user, taking the complaint id from the launching
 * Intent or from a one-time shared-preferences entry. onCreate wires the widgets, checks the
 * "login" flag, and sends {"complaintID": id} as JSON through CallWebService on a background
 * executor. putResultValues takes a JSON response string, maps it with Gson onto
 * ReportDetailItemCollection, fills the text views and starts a background image load. logout
 * clears the session keys in shared preferences, signals Segnalazioni's static handler and returns
 * to LoginActivity. Users who are not logged in are sent to LoginActivity before any request is
 * made.
 */
package com.android.norronor.segnalazioni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norronor.async.BitmapDrawableFromUrl;
import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************************************************
 * ReportsDetail Activity
 **************************************************************************************************** */
public class ReportsDetail extends Activity implements View.OnClickListener {

	/*
	 * **********************************************************************
	 * all Widgets instances
	 * **********************************************************************
	 */

	private ImageView reportsDetailImageViewComplaintImage;
	private TextView reportsDetailTextViewTopBar, reportsDetailTextViewSubcategotyName, reportsDetailReportStatus,
			reportsDetailComplaintAddress, reportsDetailComplaintDescription, reportsDetailComplaintNote;
	private ImageView reportsDetailImageViewLogout;

	private String complaintPath, complaintID;
	private DemoSingleton singleton;
	private WebService webService;
	private Typeface typeface;
	private FunctionClass functionClass;

	// SharedPreference
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create the FunctionClass Objects
		functionClass = new FunctionClass(ReportsDetail.this);
		// The helper objects and the typeface are created before setContentView and
		// initialization, because initialization applies typeface to every text view.
		functionClass.hideBar();

		// create the DemoSingleton Objects
		singleton = DemoSingleton.getSingletonInstance();

		// create the WebService Objects
		webService = new WebService();

		// create the TypeFace Objects
		// Bold
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		// initialization calls findViewById, which returns null until this layout is set.
		setContentView(R.layout.activity_reports_detail);

		initialization();

		prefs = PreferenceManager.getDefaultSharedPreferences(ReportsDetail.this);
		// checking for login/logout
		if (prefs.getBoolean("login", false)) {

			if (getIntent().getExtras() != null) {
				// String.valueOf accepts whatever type the extra was stored as; for example, a
				// long 42 becomes "42".
				complaintID = String.valueOf(getIntent().getExtras().get("complaintID"));
			} else {
				// Fallback when there are no extras: the id comes from shared preferences with ""
				// as the default, and is removed and committed at once so it is used only once.
				complaintID = prefs.getString("complaintID", "");

				// remove the value of complaintID
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("complaintID");
				editor.commit();
			}
			// A blank id, such as "" or "  ", sends no request, and the screen keeps its layout
			// defaults.
			if (!complaintID.trim().equals("")) {
				// creating Json Object for the complaint request
				JSONObject jsonObjectComplaint = new JSONObject();

				// putting the value into the jsonObjectComplaint
				try {
					jsonObjectComplaint.put("complaintID", complaintID);

					// calling the callWebService Method
					if (singleton.isConnectingToInternet(ReportsDetail.this)) {
						// Without a connection only a toast is shown and no request is sent; a
						// JSONException from put is just printed.
						callWebService(jsonObjectComplaint.toString(), webService.getWebServiceGetComplintByID());
					} else {
						functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {

			// finish removes this screen, so pressing back from the login screen does not return
			// to it.
			Intent intent = new Intent(ReportsDetail.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Initialize the all Objects
	 */
	private void initialization() {

		// TextView
		reportsDetailTextViewTopBar = (TextView) findViewById(R.id.reportsDetailTextViewTopBar);
		reportsDetailTextViewSubcategotyName = (TextView) findViewById(R.id.reportsDetailTextViewSubcategotyName);
		reportsDetailReportStatus = (TextView) findViewById(R.id.reportsDetailReportStatus);
		reportsDetailComplaintAddress = (TextView) findViewById(R.id.reportsDetailComplaintAddress);
		reportsDetailComplaintDescription = (TextView) findViewById(R.id.reportsDetailComplaintDescription);
		reportsDetailComplaintNote = (TextView) findViewById(R.id.reportsDetailComplaintNote);

		// seting the TypeFace
		reportsDetailTextViewTopBar.setTypeface(typeface);
		reportsDetailTextViewSubcategotyName.setTypeface(typeface);
		reportsDetailReportStatus.setTypeface(typeface);
		reportsDetailComplaintAddress.setTypeface(typeface);
		reportsDetailComplaintDescription.setTypeface(typeface);
		reportsDetailComplaintNote.setTypeface(typeface);

		// ImageViews
		reportsDetailImageViewComplaintImage = (ImageView) findViewById(R.id.reportsDetailImageViewComplaintImage);
		reportsDetailImageViewLogout = (ImageView) findViewById(R.id.reportsDetailImageViewLogout);

		reportsDetailImageViewLogout.setOnClickListener(this);
	}

	// **********************************************************************
	// onDestroy()
	// **********************************************************************
	@Override
	protected void onDestroy() {
		// The views under RootView are passed to the singleton's unbindDrawables after the
		// Activity has been destroyed.
		super.onDestroy();
		singleton.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * Call the webService in background
	 * 
	 * @param stringEntity
	 * @param webServiceUrl
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void callWebService(String stringEntity, String webServiceUrl) {
		// a potentially time consuming task
		CallWebService callWebService = new CallWebService(ReportsDetail.this, stringEntity);
		// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the request run
		// alongside other AsyncTasks instead of waiting on the default serial executor. Older
		// releases lack that method, so plain execute is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webServiceUrl);
		} else {
			callWebService.execute(webServiceUrl);
		}
	}

	/*
	 * **********************************************************************
	 * putResultValues **********************************************************************
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void putResultValues(String result) {
		// result must not be null, because trim runs before the try. A blank response does nothing
		// at all, with no toast and no widget change.
		boolean empty = result.trim().equals("");
		try
		{
		if (!empty) {

			Log.i("ReportsDetail", result);
			
			Gson gson = new Gson();
			// A parse failure, or a null collection or field, lands in the catch below. It shows the
			// no_record toast, and the widgets keep their previous text.
			ReportDetailItemCollection itemCollection = gson.fromJson(result,
					ReportDetailItemCollection.class);

			ReportsDetailItem item = itemCollection.getItem();
			
			// A response that parses but has no item shows the no_record toast instead of filling
			// the widgets.
			if(item!=null){
				
				// Setting the value in the widget
				reportsDetailTextViewTopBar.setText(item.getSubCategoryName());
				reportsDetailTextViewSubcategotyName.setText(item.getSubCategoryName());
				reportsDetailReportStatus.setText(item.getComplainStatus());
				reportsDetailComplaintAddress.setText(item.getAddress());
				reportsDetailComplaintDescription.setText(item.getIssueDescription());
				
				// isEmpty treats null and "" as empty, so the note row is hidden (GONE, taking no
				// space) for either. A note of only spaces still counts as present and is shown.
				if (!isEmpty(item.getNote())) {
					reportsDetailComplaintNote.setVisibility(View.VISIBLE);
					reportsDetailComplaintNote.setText(item.getNote());
				} else {
					reportsDetailComplaintNote.setVisibility(View.GONE);
				}
				// The image URL is the web service's image path with the item's image name
				// appended and no separator added. For example, a path ending in "/" plus "a.jpg"
				// gives ".../a.jpg".
				complaintPath = webService.getComplaintImagePath();
				complaintPath = complaintPath + item.getComplaintImage();
				Log.i("Complaint Image", complaintPath);

				// This is the loader from com.android.norronor.async, not the adapter's inner
				// class of the same name; the same executor choice as in callWebService applies.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new BitmapDrawableFromUrl(reportsDetailImageViewComplaintImage, ReportsDetail.this)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, complaintPath);
				} else {
					new BitmapDrawableFromUrl(reportsDetailImageViewComplaintImage, ReportsDetail.this)
							.execute(complaintPath);
				}

			}
			else 
			{
				functionClass.ShowLongToast(getResources().getString(R.string.no_record));
			}

		}
	 }
	 catch(Exception exception)
	 {
		 // Any exception in the try block, whether from parsing or from the widget updates, ends
		 // here with the same no_record toast.
		 exception.printStackTrace();
		 functionClass.ShowLongToast(getResources().getString(R.string.no_record));
	 } 

	}

	/*
	 * **********************************************************************
	 * onClick
	 * **********************************************************************
	 */
	@Override
	public void onClick(View v) {
		// Only the logout image has this listener, so any other id falls through the switch and
		// does nothing.
		switch (v.getId()) {
		case R.id.reportsDetailImageViewLogout:
			singleton.showLogoutDialog(ReportsDetail.this);
			break;
		}
	}

	/*
	 * Logout from account
	 */
	public void logout() {

		// remove the valus from the editor
		SharedPreferences.Editor editor = prefs.edit();
		// Only these keys are removed, and "login" is set to false; commit writes them
		// synchronously before the screen changes.
		editor.remove("email");
		editor.remove("userType");
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.putBoolean("login", false);
		editor.commit();

		// Segnalazioni.finisherhandler is a static field, so the empty message 0 is sent only when
		// it has been set; otherwise the step is skipped.
		if(Segnalazioni.finisherhandler!=null)
			Segnalazioni.finisherhandler.sendEmptyMessage(0);
		
		Intent intent = new Intent(ReportsDetail.this, LoginActivity.class);
		// With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it are
		// cleared instead of another login screen being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * this method is check for the string is empty
	 * 
	 * @param string
	 * @return true if the string is null or empty
	 */
	public static boolean isEmpty(String string) {
		// Returns true for null or for a zero-length string; whitespace is not trimmed.
		return TextUtils.isEmpty(string);
	}
}
