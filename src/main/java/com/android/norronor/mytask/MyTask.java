/*
 * Lists the reports assigned to the logged-in user, newest complaint id first, and opens
 * MyTaskDetail for the tapped one. Once the view exists, the stored email is sent as JSON to the
 * my-task address through CallWebService. putResultValues takes the reply, parses it into a
 * ReportsItemCollection, sorts it and attaches a ReportsListAdapter. The collaborators come from
 * the five-argument constructor or, after the framework re-creates the fragment with no arguments,
 * from the host activity in onViewCreated. They must all be set before any request or click.
 */
package com.android.norronor.mytask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.segnalazioni.ReportsItem;
import com.android.norronor.segnalazioni.ReportsItemCollection;
import com.android.norronor.segnalazioni.ReportsListAdapter;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
import com.norronor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this class, all the tasks assigned to municipality are displayed
 * 
 */
public class MyTask extends Fragment implements AdapterView.OnItemClickListener {
	private ListView myTaskListViewCategory;
	/**
	 * Last parsed list, sorted. The list view reads it through the adapter, and onItemClick reads
	 * it back through getItemAtPosition.
	 */
	private ArrayList<ReportsItem> items;
	private ReportsListAdapter adapter;
	private HomeActivity homeActivityInstance;
	private SharedPreferences settings;
	private DemoSingleton singleton;
	private FunctionClass functionClass;
	private WebService webService;

	/**
	 * The framework re-creates fragments through this public no-arg constructor; onViewCreated then
	 * takes anew the collaborators that the other constructor supplies.
	 */
	public MyTask() {

	}

	/**
	 * Used when the host builds the fragment with its own collaborators. These live only in
	 * fields, so a re-created instance must rebuild them in onViewCreated.
	 */
	public MyTask(HomeActivity homeActivityInstance, DemoSingleton singleton,
			FunctionClass functionClass, WebService webService,
			SharedPreferences settings) {
		this.homeActivityInstance = homeActivityInstance;
		this.singleton = singleton;
		this.functionClass = functionClass;
		this.webService = webService;
		this.settings = settings;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the container passed in is not used for the root's layout.
		View v = inflater.inflate(R.layout.activity_my_task, null);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// homeActivityInstance is null only after the no-arg constructor; all five collaborators
		// are then rebuilt from the host, and the cast requires the host to be a HomeActivity.
		if (homeActivityInstance == null) {
			homeActivityInstance = (HomeActivity) getActivity();
			singleton = DemoSingleton.getSingletonInstance();
			functionClass = new FunctionClass(homeActivityInstance);
			webService = new WebService();
			settings = PreferenceManager.getDefaultSharedPreferences(homeActivityInstance);
		}
		initialization(view);

		// An empty string is sent as the email when none is stored.
		JSONObject userEmailJHSONObject = new JSONObject();

		try {
			userEmailJHSONObject.put("email",
					settings.getString("email", ""));

			// Without a connection a toast is shown and no list is loaded.
			if (singleton.isConnectingToInternet(homeActivityInstance))
				callWebService(userEmailJHSONObject.toString(),
						webService.getWebServiceMyTask());
			else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initialization(View view) {

		myTaskListViewCategory = (ListView) view
				.findViewById(R.id.myTaskListViewCategory);
		myTaskListViewCategory.setOnItemClickListener(this);
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void callWebService(String stringEntity,
			String webServiceUrl) {
		// The fragment is passed so that the task can deliver its reply back here.
		CallWebService calwebservice = new CallWebService(this,
				homeActivityInstance, stringEntity);
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor;
		// the thread pool lets this request run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			calwebservice.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, webServiceUrl);
		} else {
			calwebservice.execute(webServiceUrl);
		}
	}

	public void putResultValues(String result) {
		Log.i("MyTask", result);

		// A blank reply is ignored, with no toast and no change to the list.
		if (!result.trim().equals("")) {
			Gson gson = new Gson();
			ReportsItemCollection itemCollection = gson.fromJson(result,
					ReportsItemCollection.class);
			items = itemCollection.getReportsItems();
			if (items != null) {
				if (items.size() > 0) {
					// Sorts by complaintID in descending order: ids 3, 7, 5 become 7, 5, 3. Equal
					// ids compare as 0 and keep their relative order, because Collections.sort is
					// stable.
					Collections.sort(items, new Comparator<ReportsItem>() {
						@Override
						public int compare(ReportsItem item1, ReportsItem item2) {

							return item1.getComplaintID() > item2
									.getComplaintID() ? -1 : item1
									.getComplaintID() < item2.getComplaintID() ? 1
									: 0;
						}
					});
					adapter = new ReportsListAdapter(homeActivityInstance, items);
					myTaskListViewCategory.setAdapter(adapter);
				} else {
					// An empty list and a missing list both show the same "no record" toast, and
					// the previous adapter stays.
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_record));
				}
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_record));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checked at click time because the detail screen loads its data over the network.
		if (singleton.isConnectingToInternet(homeActivityInstance)) {
			ReportsItem item = (ReportsItem) myTaskListViewCategory
					.getItemAtPosition(position);
			Log.i("complaintID", String.valueOf(item.getComplaintID()));
			Intent myTaskDetailIntent = new Intent(homeActivityInstance,
					MyTaskDetail.class);
			// MyTaskDetail reads this extra with String.valueOf, so it works whatever numeric type
			// getComplaintID returns.
			myTaskDetailIntent
					.putExtra("complaintID", item.getComplaintID());
			startActivity(myTaskDetailIntent);
		} else {
			functionClass.ShowLongToast(getResources().getString(
					R.string.no_internet_connection));
		}
	}
}
