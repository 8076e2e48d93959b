/*
 * Lists complaints for the user whose email is in default shared preferences. onCreate posts
 * {"email": ...} through CallWebService, which shows a progress dialog and then, because this
 * activity is its context, calls putResultValues with the response body. putResultValues parses
 * the body with Gson, sorts the complaints by numeric ID with the newest first, and binds them
 * through AlertListAdapter. Tapping a row opens AllComplaintDetail with that complaint's model.
 */
package com.android.norronor.allcomplaints;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norronor.alerts.AlertListAdapter;
import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AllComplaints extends Activity implements AdapterView.OnItemClickListener {

	/** Variable Declaration */
	private WebService webService;
	private ListView myTaskListViewCategory;
	private TextView myTaskTextViewTopBar;
	private RelativeLayout myTaskRelativeLayoutTopBar;
	/**
	 * Null until a response has been parsed. After that it holds the sorted list that backs the
	 * adapter.
	 */
	private ArrayList<AllComplaintModel> complaintModels;
	private SharedPreferences settings;
	private DemoSingleton singleton;
	private FunctionClass functionClass;
	private AlertListAdapter adapter;
	private Typeface typeface;

	/**
	 * Initialize single tone object and get data from server
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(this);
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		setContentView(R.layout.activity_my_task);

		initialization();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		JSONObject object = new JSONObject();
		try {
			// A missing preference falls back to an empty string, so the request is still sent,
			// just with an empty email.
			object.put("email", settings.getString("email", ""));
			// When offline, no request is made and only a toast appears, so the list stays empty
			// for the life of this activity.
			if (singleton.isConnectingToInternet(this))
				callWebService(object.toString(),
						webService.getWebServiceForAllComplaints());
			else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize all the objects
	 */
	private void initialization() {
		myTaskTextViewTopBar = (TextView) findViewById(R.id.myTaskTextViewTopBar);
		myTaskTextViewTopBar.setText(getResources().getString(
				R.string.all_complaints_top_title));
		myTaskTextViewTopBar.setTypeface(typeface);
		myTaskListViewCategory = (ListView) findViewById(R.id.myTaskListViewCategory);
		myTaskListViewCategory.setOnItemClickListener(this);
		myTaskRelativeLayoutTopBar = (RelativeLayout) findViewById(R.id.myTaskRelativeLayoutTopBar);
		myTaskRelativeLayoutTopBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Unbind Drawable objects
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs over the whole view tree under RootView so its drawables are released when the
		// screen closes.
		singleton.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * Call AsyncTask(CallWebService)
	 * 
	 * @param postRequest
	 * @param webserviceName
	 */
	@SuppressLint("InlinedApi")
	private void callWebService(String postRequest, String webserviceName) {
		// Passing this activity matters: CallWebService's onPostExecute checks for an
		// AllComplaints context to route the result back to putResultValues.
		CallWebService callWebService = new CallWebService(this, postRequest);
		// Uses the thread pool on Honeycomb and later so this request is not queued behind other
		// AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			callWebService.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					webserviceName);
		} else {
			callWebService.execute(webserviceName);
		}
	}

	/**
	 * Get the result from server and parsing the data using Json
	 * 
	 * @param result
	 */
	public void putResultValues(String result) {
		Log.i("AllComplaints", result);
		// CallWebService returns an empty string on failure. An empty or whitespace-only body is
		// skipped without any toast, leaving the list unchanged.
		if (!result.trim().equals("")) {
			Gson gson = new Gson();
			AllComplaintModelCollection categoryCollection = gson.fromJson(
					result, AllComplaintModelCollection.class);
			// Null when the JSON has no complaint list; that case gets the same "no record" toast
			// as an empty list.
			complaintModels = categoryCollection.getComplaintModels();

			if (complaintModels != null) {
				if (complaintModels.size() > 0) {
					Collections.sort(complaintModels,
							new Comparator<AllComplaintModel>() {

								@Override
								public int compare(AllComplaintModel item1,
										AllComplaintModel item2) {
									// Descending numeric order: returning -1 when item1 has the
									// larger ID puts it first. For IDs "3", "12" and "7" the
									// result is 12, 7, 3. A string comparison would have put "3"
									// before "12". A non-numeric ID makes parseInt throw
									// NumberFormatException, which is not caught here.
									return Integer.parseInt(item1
											.getComplaintID()) > Integer
											.parseInt(item2.getComplaintID()) ? -1
											: Integer.parseInt(item1
													.getComplaintID()) < Integer
													.parseInt(item2
															.getComplaintID()) ? 1
													: 0;
								}
							});
					adapter = new AlertListAdapter(this, complaintModels);
					myTaskListViewCategory.setAdapter(adapter);
				} else {
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_record));
				}
			} else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_record));
		}
	}

	/**
	 * List view item click event
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check runs before opening the screen because the detail screen downloads both of its
		// images when it starts.
		if (singleton.isConnectingToInternet(this)) {
			// The item comes from the adapter, so the position maps into the sorted
			// complaintModels list.
			AllComplaintModel complaintModel = (AllComplaintModel) myTaskListViewCategory
					.getItemAtPosition(position);
			Log.i("AllComplaint Id",
					complaintModel.getComplaintID());
			Intent intent = new Intent(this, AllComplaintDetail.class);
			// The key must match the getSerializableExtra call in AllComplaintDetail.onCreate.
			intent.putExtra("complaintModel", complaintModel);
			startActivity(intent);
		} else
			functionClass.ShowLongToast(getResources().getString(
					R.string.no_internet_connection));
	}
}
