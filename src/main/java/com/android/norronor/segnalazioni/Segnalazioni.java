/*
 * Shows the signed-in user's reports in a list. On creation it posts the stored email as a JSON
 * body to the reports endpoint on a background task, and putResultValues parses the JSON reply
 * into ReportsItem objects, sorts them by descending complaint ID and binds them to the list.
 * Tapping a row opens ReportsDetail with that row's complaint ID and status, and the logout icon
 * opens a dialog through the singleton. logout clears the stored session keys, sends message 0 to
 * finisherhandler and returns to LoginActivity.
 */
package com.android.norronor.segnalazioni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Segnalazioni extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private DemoSingleton singleton;
	private TextView myTaskTextViewTopBar;
	private ListView myTaskListViewCategory;
	private Typeface typeface;
	private ReportsListAdapter adapter;
	private WebService webService;
	private ArrayList<ReportsItem> items;
	private SharedPreferences settings;
	private ImageView myTaskImageViewLogout;
	private RelativeLayout myTaskRelativeLayoutTopBar;
	private FunctionClass functionClass;
	
	/**
	 * Static, so other code can close this screen by sending message 0. onCreate replaces it every
	 * time, so it reaches only the most recently created instance.
	 */
	public static Handler finisherhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		functionClass =  new FunctionClass(this);
		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been added.
		functionClass.hideBar();
		
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		// Loaded before initialization, which applies it to the top bar title.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		
		setContentView(R.layout.activity_my_task);
		// Needs the layout set just above, or every findViewById lookup would return null.
		initialization();
		 finisherhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						finish();
						break;

					default:
						break;
					}
				}
			};
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		JSONObject data = new JSONObject();
		try {
			// With no stored email, the empty default is sent rather than the key being left out,
			// so the body always has exactly one field.
			data.put("email", settings.getString("email", ""));
			// Without a connection no request is made, so the list stays empty and only a toast
			// appears.
			if(singleton.isConnectingToInternet(this))
				callWebService(data.toString(), webService.getWebServiceSegnalazioni());
			else
				functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void initialization(){
		myTaskTextViewTopBar = (TextView) findViewById(R.id.myTaskTextViewTopBar);
		myTaskTextViewTopBar.setText(getResources().getString(R.string.segnalazioni_textview_topbar));
		myTaskTextViewTopBar.setTypeface(typeface);
		
		myTaskListViewCategory = (ListView) findViewById(R.id.myTaskListViewCategory);
		myTaskListViewCategory.setOnItemClickListener(this);
		
		myTaskImageViewLogout = (ImageView) findViewById(R.id.myTaskImageViewLogout);
		myTaskImageViewLogout.setOnClickListener(this);
		
		myTaskRelativeLayoutTopBar = (RelativeLayout) findViewById(R.id.myTaskRelativeLayoutTopBar);
		myTaskRelativeLayoutTopBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		singleton.unbindDrawables(findViewById(R.id.RootView));
		
		System.gc();
	}
	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity,String webServiceUrl){
		CallWebService cws = new CallWebService(Segnalazioni.this, stringEntity);
		// From Honeycomb on, plain execute runs tasks one at a time on a single thread. The thread
		// pool lets this request run alongside other tasks instead of queuing behind them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			cws.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webServiceUrl);
		else
			cws.execute(webServiceUrl);
	}
	/**
	 * Expects the raw JSON response text. A blank or whitespace-only result is ignored with no
	 * toast. A null or empty list shows the no-record toast and leaves any earlier adapter in
	 * place.
	 */
	public void putResultValues(String result){
		if(!result.trim().equals("")){
			Log.i("Segnalazioni", result);
			Gson gson = new Gson();
			ReportsItemCollection collection = gson.fromJson(result, ReportsItemCollection.class);
			items = collection.getReportsItems();
			if (items != null) {
				if (items.size() > 0) {
					// newest reports first
					Collections.sort(items, new Comparator<ReportsItem>() {
						@Override
						public int compare(final ReportsItem object1, final ReportsItem object2) {
							// Returns -1 when the first ID is larger, so IDs 3, 7, 5 end up as 7,
							// 5, 3. Equal IDs return 0 and keep their order, since
							// Collections.sort is stable.
							return object1.getComplaintID() > object2.getComplaintID() ? -1 : (object1
									.getComplaintID() < object2.getComplaintID() ) ? 1 : 0;
						}
					} );
					adapter = new ReportsListAdapter(this, items);
					myTaskListViewCategory.setAdapter(adapter);
				} else {
					functionClass.ShowLongToast(getResources().getString(R.string.no_record));
				}
 
			} else {
				functionClass.ShowLongToast(getResources().getString(R.string.no_record));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(singleton.isConnectingToInternet(this)){
			// Positions follow the sorted order, because the adapter was built from the list after
			// sorting.
			ReportsItem item = (ReportsItem)myTaskListViewCategory.getItemAtPosition(position);
			Log.i("complaintID", String.valueOf(item.getComplaintID()));
			String status = item.getComplainStatus();
			Intent intent = new Intent(this,ReportsDetail.class);
			intent.putExtra("complaintID", item.getComplaintID());
			intent.putExtra("status", status);
			startActivity(intent);
		}else
			functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myTaskImageViewLogout:
			singleton.showLogoutDialog(Segnalazioni.this);
			break;

		default:
			break;
		}
	}
	public void logout(){
		// Removes the session and category keys but keeps other preferences, such as the
		// notification switch.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("email");
		editor.remove("userType");
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		// The login flag is set to false rather than removed, so it is explicitly present after
		// logout.
		editor.putBoolean("login", false);
		// commit writes synchronously, so LoginActivity reads the cleared values when it starts.
		editor.commit();
		// The handler only queues the finish; this instance also finishes itself directly below,
		// which covers the case where the handler points at a different instance.
		if (finisherhandler != null) finisherhandler.sendEmptyMessage(0);
		Intent intent = new Intent(this, LoginActivity.class);
		// If LoginActivity is already in the task, this closes the activities above it instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
