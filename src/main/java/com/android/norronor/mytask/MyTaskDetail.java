/*
 * Shows one complaint assigned to the user and lets the user change its status and note. The
 * screen runs as a chain of requests through CallWebService, each reply arriving in
 * putResultValues. onCreate asks for the complaint by id; the detail reply fills the views, sets
 * defaultStatus and then asks for the status list, whose reply fills the spinner with
 * defaultStatus preselected. Picking an item stores selectedModel, the edit button sends the note,
 * complaint id, status id and email, and a successful update reply restarts HomeActivity. Users
 * who are not logged in are sent to LoginActivity instead, and logout clears the stored account.
 */
package com.android.norronor.mytask;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.norronor.async.BitmapDrawableFromUrl;
import com.android.norronor.async.CallWebService;
import com.android.norronor.segnalazioni.ReportDetailItemCollection;
import com.android.norronor.segnalazioni.ReportsDetailItem;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this class, a particular task is displayed and its status and note can
 * be updated
 * 
 */
public class MyTaskDetail extends Activity implements View.OnClickListener,
		android.widget.AdapterView.OnItemSelectedListener {
	private SharedPreferences settings;
	private DemoSingleton singleton;
	private ImageView mytaskDetailImageViewComplaintImage, mytaskDetailImageViewLogout;
	private TextView mytaskDetailTextViewSubcategoryName, mytaskDetailComplaintAddress,
			mytaskDetailComplaintDescription, mytaskDetailTextViewReportStatus,
			mytaskDetailTextViewNote, mytaskDetailTextViewTopBar;
	private EditText myTaskDetailEditTextInformation;
	private Typeface typeface;
	/**
	 * complaintID comes from the intent or the preferences. defaultStatus is the complaint's
	 * current status from the detail reply and must be set before the status list reply is
	 * handled. newStatus is the name of the last picked status.
	 */
	private String complaintID, defaultStatus, newStatus;
	private Button mytaskDetailButtonEditReport;
	private FunctionClass functionClass;
	private Spinner mytaskDetailSpinnerReportStatus;
	private WebService webService;
	/**
	 * Status list from the last status reply. onItemSelected indexes into it by spinner position,
	 * so it must stay in the same order as the adapter built from it.
	 */
	private ArrayList<SpinnerModel> models;
	private SpinnerModel selectedModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(this);
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();

		// Loaded before initialization, which applies it to the text views.
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		setContentView(R.layout.activity_mytask_detail);
		initialization();

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Only a stored login flag of true lets the screen load; otherwise LoginActivity opens and
		// this screen closes.
		if (settings.getBoolean("login", false)) {

			if (getIntent().getExtras() != null) {
				// String.valueOf turns the extra into text whatever its stored type, so an int 42
				// becomes "42".
				complaintID = String.valueOf(getIntent()
						.getExtras().get("complaintID"));
			} else {
				// Without extras the id is read from the preferences and removed at once, so a
				// later start without extras finds no id.
				complaintID = settings.getString("complaintID", "");
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("complaintID");
				editor.commit();
			}

			// A blank id leaves the screen empty and sends no request.
			if (!complaintID.trim().equals("")) {
				/*
				 * call service to fetch the details of the current complaint
				 */
				JSONObject mydetailTaskJSONobj = new JSONObject();
				try {
					mydetailTaskJSONobj.put("complaintID", complaintID);

					if (singleton.isConnectingToInternet(this))
						callWebService(mydetailTaskJSONobj.toString(),
								webService.getWebServiceGetComplintByID());
					else {
						functionClass.ShowLongToast(getResources().getString(
								R.string.no_internet_connection));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Intent myTASKIntent = new Intent(this, LoginActivity.class);
			startActivity(myTASKIntent);
			finish();
		}
	}

	private void initialization() {
		mytaskDetailTextViewTopBar = (TextView) findViewById(R.id.mytaskDetailTextViewTopBar);

		mytaskDetailTextViewSubcategoryName = (TextView) findViewById(R.id.mytaskDetailTextViewSubcategoryName);
		mytaskDetailComplaintAddress = (TextView) findViewById(R.id.mytaskDetailComplaintAddress);
		mytaskDetailComplaintDescription = (TextView) findViewById(R.id.mytaskDetailComplaintDescription);
		mytaskDetailTextViewReportStatus = (TextView) findViewById(R.id.mytaskDetailTextViewReportStatus);
		mytaskDetailTextViewNote = (TextView) findViewById(R.id.mytaskDetailTextViewNote);
		myTaskDetailEditTextInformation = (EditText) findViewById(R.id.myTaskDetailEditTextInformation);

		// While a finger is on the note box, its parent is kept from intercepting the touch, so
		// drags inside the box go to the box; lifting the finger gives touches back to the parent.
		// Returning false lets the EditText handle the event as usual.
		myTaskDetailEditTextInformation
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (v.getId() == R.id.myTaskDetailEditTextInformation) {
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(
										false);
								break;
							}
						}
						return false;
					}
				});

		myTaskDetailEditTextInformation.setTypeface(typeface);
		mytaskDetailTextViewTopBar.setTypeface(typeface);
		mytaskDetailTextViewSubcategoryName.setTypeface(typeface);
		mytaskDetailComplaintAddress.setTypeface(typeface);
		mytaskDetailComplaintDescription.setTypeface(typeface);
		mytaskDetailTextViewReportStatus.setTypeface(typeface);
		mytaskDetailTextViewNote.setTypeface(typeface);

		mytaskDetailImageViewComplaintImage = (ImageView) findViewById(R.id.mytaskDetailImageViewComplaintImage);
		mytaskDetailImageViewLogout = (ImageView) findViewById(R.id.mytaskDetailImageViewLogout);
		mytaskDetailImageViewLogout.setOnClickListener(this);

		mytaskDetailButtonEditReport = (Button) findViewById(R.id.mytaskDetailButtonEditReport);
		mytaskDetailButtonEditReport.setOnClickListener(this);

		mytaskDetailSpinnerReportStatus = (Spinner) findViewById(R.id.mytaskDetailSpinnerReportStatus);
	}

	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity,
			String webServiceUrl) {
		// This constructor takes the activity and the body only; the status list request passes an
		// empty body.
		CallWebService calwebservice = new CallWebService(this,
				stringEntity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			calwebservice.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					webServiceUrl);
		} else {
			calwebservice.execute(webServiceUrl);
		}
	}

	/**
	 * The detail, status list and update requests all reply here. The body is first parsed as the
	 * status list. A JsonSyntaxException passes it to fetchDetailItemCollection, unless it
	 * contains HTML, which returns to HomeActivity.
	 */
	@SuppressLint("InlinedApi")
	public void putResultValues(String result) {
		Log.i("MyTaskDetail", result);
		if (!result.trim().equals("")) {
			Gson gson = new Gson();

			try {
				SpinnerDataCollection collection = gson.fromJson(result,
						SpinnerDataCollection.class);

				models = collection.getModels();

				// A complaint whose status is "Problema risolto" is shown read-only: the spinner
				// is hidden, the status appears as text, the note can't take focus and the edit
				// button is hidden.
				if (!defaultStatus.equals("Problema risolto")) {
					myTaskDetailEditTextInformation.setFocusableInTouchMode(true);

					// Finds the index of defaultStatus in models, falling back to index 0 when no
					// name matches. For example, models A, B, C with defaultStatus "B" select 1.
					int selectedItem = 0;
					int position = 0;
					for (SpinnerModel model : models) {
						if (model.getStatusName().equals(defaultStatus)) {
							selectedItem = position;
							break;
						}
						position++;
					}

					SpinnerItemAdapter adapter = new SpinnerItemAdapter(this,
							models);
					mytaskDetailSpinnerReportStatus.setAdapter(adapter);
					mytaskDetailSpinnerReportStatus.setSelection(selectedItem);
					// Attached after the adapter and selection are set; from then on each pick
					// updates selectedModel.
					mytaskDetailSpinnerReportStatus
							.setOnItemSelectedListener(this);
				} else {
					mytaskDetailSpinnerReportStatus.setVisibility(View.GONE);
					mytaskDetailTextViewReportStatus.setVisibility(View.VISIBLE);
					mytaskDetailTextViewReportStatus.setText(defaultStatus);
					myTaskDetailEditTextInformation.setFocusable(false);
					mytaskDetailButtonEditReport.setVisibility(View.INVISIBLE);
				}
			} catch (JsonSyntaxException jsonException) {
				// A reply containing "HTML" is taken as a server page rather than data, and the
				// screen returns to HomeActivity with the stored user type.
				if (!result.trim().contains("HTML"))
					fetchDetailItemCollection(gson, result);
				else {

					Intent myTaskIntent = new Intent(this, HomeActivity.class);
					myTaskIntent.putExtra("userType", settings.getString("userType", ""));
					startActivity(myTaskIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InlinedApi")
	public void fetchDetailItemCollection(Gson gson, String result) {
		// The presence of the text "complaintID" decides the branch: a reply without it is read as
		// an update result, one with it as the complaint detail.
		if (!result.contains("complaintID")) {
			EditReportItemCollection itemCollection = gson.fromJson(result,
					EditReportItemCollection.class);
			if (itemCollection.isSuccess()) {
				functionClass.ShowLongToast(getResources().getString(
						R.string.my_task_update_report_success));
				// finish the running HomeActivity before starting a new one
				if (HomeActivity.finisherhandler != null) {
					// The empty message goes to the handler that the running HomeActivity exposes,
					// so only the new instance remains.
					HomeActivity.finisherhandler.sendEmptyMessage(0);
				}
				Intent myTaskDetailIntent = new Intent(this, HomeActivity.class);
				myTaskDetailIntent.putExtra("userType",
						settings.getString("userType", ""));
				startActivity(myTaskDetailIntent);
				finish();
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.my_task_update_report_fail));
			}
		} else {
			ReportDetailItemCollection itemCollection = gson.fromJson(result,
					ReportDetailItemCollection.class);
			ReportsDetailItem item = itemCollection
					.getItem();
			if (item != null) {

				myTaskDetailEditTextInformation.setText(item.getNote());
				mytaskDetailTextViewTopBar.setText(item
						.getSubCategoryName());
				mytaskDetailTextViewSubcategoryName.setText(item
						.getSubCategoryName());

				mytaskDetailComplaintAddress.setText(item.getAddress());
				mytaskDetailComplaintDescription.setText(item
						.getIssueDescription());
				myTaskDetailEditTextInformation.setText(item.getNote());
				defaultStatus = item.getComplainStatus();

				// The image address is the configured path with the file name appended.
				String fileUrl = webService.getComplaintImagePath()
						+ item.getComplaintImage();
				Log.i("Complaint Image", fileUrl);
				// The image download uses the thread pool from Honeycomb on, like the requests
				// above.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new BitmapDrawableFromUrl(
							mytaskDetailImageViewComplaintImage, this)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
				} else
					new BitmapDrawableFromUrl(
							mytaskDetailImageViewComplaintImage, this)
							.execute(fileUrl);

				// The status list is requested only after defaultStatus is set, so its reply can
				// preselect the current status.
				if (singleton.isConnectingToInternet(this))
					callWebService("",
							webService.getWebServiceGetComplaintStatusList());
				else {
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_internet_connection));
				}

			}

			else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_record));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytaskDetailButtonEditReport:
			// selectedModel is set only by onItemSelected, so nothing is sent until the status list
			// has loaded.
			if (selectedModel == null)
				break;
			JSONObject notejsonObject = new JSONObject();
			try {
				// The note is trimmed, the status id comes from the last picked model, and the
				// email comes from the preferences, empty if none is stored.
				notejsonObject.put("note", myTaskDetailEditTextInformation.getText().toString().trim());
				notejsonObject.put("complaintID",complaintID);
				notejsonObject.put("statusID",selectedModel.getStatusID());
				notejsonObject.put("email",settings.getString("email", ""));

				if (singleton.isConnectingToInternet(this))
					callWebService(notejsonObject.toString(),
							webService.getWebServiceUpdateComplaintStatus());
				else
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_internet_connection));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.mytaskDetailImageViewLogout:
			// DemoSingleton shows the dialog; logout below, which is public, clears the session.
			singleton.showLogoutDialog(this);
			break;
		}
	}


	/**
	 * Removes the stored account and category keys and sets login to false. It asks Segnalazioni's
	 * handler, if one is registered, to finish that screen. It then opens LoginActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing LoginActivity in the
	 * task, and closes this one.
	 */
	public void logout() {
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("email");
		editor.remove("userType");
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.putBoolean("login", false);
		editor.commit();
		
		if (Segnalazioni.finisherhandler != null) {
			Segnalazioni.finisherhandler.sendEmptyMessage(0);
		}

		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		finish();
	}

	@Override
	public void
	onItemSelected(AdapterView<?> parentView, View v, int position,
			long id) {
		// position indexes models, the same list the spinner adapter was built from.
		selectedModel = models.get(position);
		newStatus=selectedModel.getStatusName();
		Log.i("new status",newStatus);
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
