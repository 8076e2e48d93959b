/*
 * Validates the prefilled or typed address and posts it as JSON, together with the stored email
 * and any coordinates. On a successful reply it saves the server's city and state, plus the
 * address, to the default preferences and reopens Segnala on its report tab. onCreate builds the
 * views and, when the stored GPS choice is set, prefills them from the last known fix. onClick
 * drives validation and the request, and putResultValues handles the reply text.
 */
package com.android.norronor.segnala;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.R;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Segnala's "Luogo" tab: the street address and city of the report, taken from the device's
 * location when the user chose the GPS, else typed. The server checks the address before the
 * report tab opens.
 */
public class LocationTab extends Activity implements View.OnClickListener {

	private WebService webService;
	private FunctionClass functionClass;
	private DemoSingleton singleton;
	private Typeface face;
	private SharedPreferences settings;
	private TextView textViewTopBar;
	private EditText editTextStreetAddress, editTextCity;
	private Button buttonNext;
	private ImageView backArrow;
	/**
	 * The coordinates start as empty strings and only change when a fix is found, so a request
	 * without a fix sends "" for both.
	 */
	private String streetAddress, cityName, letitude = "", longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(LocationTab.this);
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		setContentView(R.layout.activity_location_tab);
		// The preferences must be loaded before initialization(), which reads the stored
		// categoryName for the title bar.
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		initialization();

		// The choice comes from CategoryTab's GPS dialog.
		if (settings.getBoolean("geoservice", false)) {
			fillFromDeviceLocation();
		}
	}

	private void initialization() {
		textViewTopBar = (TextView) findViewById(R.id.locationTabTextViewTopBar);
		textViewTopBar.setTypeface(face);
		textViewTopBar.setText(settings.getString("categoryName", ""));
		editTextStreetAddress = (EditText) findViewById(R.id.locationTabEditTextStreetAddress);
		editTextStreetAddress.setTypeface(face);
		editTextCity = (EditText) findViewById(R.id.locationTabEditTextCity);
		editTextCity.setTypeface(face);
		buttonNext = (Button) findViewById(R.id.locationTabButtonNext);
		buttonNext.setOnClickListener(this);
		backArrow = (ImageView) findViewById(R.id.locationTabImageViewBackArrow);
		backArrow.setOnClickListener(this);
	}

	/**
	 * Fills the coordinates from the last known location and the two fields from the Geocoder's
	 * address for that point. Without a fix the fields stay for the user to type.
	 */
	private void fillFromDeviceLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The GPS fix is tried first and the network fix only when GPS has none. Both are cached
		// values, so no new fix is requested here.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			letitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			try {
				List<Address> addresses = new Geocoder(this).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					editTextStreetAddress.setText(addresses.get(0).getAddressLine(0));
					editTextCity.setText(addresses.get(0).getLocality());
				}
			} catch (Exception e) {
				// A Geocoder failure, such as no backend or no network, leaves the coordinates set
				// and the fields empty for typing.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locationTabButtonNext:
			streetAddress = editTextStreetAddress.getText().toString().trim();
			cityName = editTextCity.getText().toString().trim();
			// The street is checked before the city, so only the first empty field gets an error
			// on each tap.
			if (streetAddress.equals("")) {
				editTextStreetAddress.setError(getResources().getString(
						R.string.location_tab_street_address));
			} else if (cityName.equals("")) {
				editTextCity.setError(getResources().getString(R.string.location_tab_city));
			} else if (singleton.isConnectingToInternet(this)) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("email", settings.getString("email", ""));
					jsonObject.put("streetAddress", streetAddress);
					jsonObject.put("cityName", cityName);
					// The stored GPS choice is not checked here: whatever the last fix set,
					// possibly "", is sent.
					jsonObject.put("latitude", letitude);
					jsonObject.put("longitude", longitude);
					callWebService(jsonObject.toString(),
							webService.getWebServiceCheckComplaintAddress());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;
		// Back reopens Segnala with the "location" extra and finishes this screen, so it does not
		// stay on the back stack.
		case R.id.locationTabImageViewBackArrow:
			Intent intent = new Intent(LocationTab.this, Segnala.class);
			intent.putExtra("location", "location");
			startActivity(intent);
			finish();
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity, String webServiceUrl) {
		CallWebService callWebService = new CallWebService(LocationTab.this, stringEntity);
		// From HONEYCOMB on, plain execute runs tasks one at a time. The thread pool lets this
		// request run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webServiceUrl);
		else
			callWebService.execute(webServiceUrl);
	}

	/**
	 * The server's answer to the address check: on success the address is stored under the keys
	 * ReportTab reads and the report tab opens.
	 */
	public void putResultValues(String result) {
		// An empty reply is ignored without any message, so the user stays on this screen with no
		// feedback.
		if (!result.trim().equals("")) {
			try {
				LocationItemCollection collection = new Gson().fromJson(result,
						LocationItemCollection.class);
				if (collection.isSuccess()) {
					LocationItem item = collection.getItem();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("streetAddress", streetAddress);
					// The city is stored as the server returned it, not as typed, while the street
					// address is the typed value.
					editor.putString("cityName", item.getCityName());
					editor.putString("stateName", item.getStateName());
					editor.putString("stateCode", item.getStateCode());
					editor.putString("letitude", letitude);
					editor.putString("longitude", longitude);
					// commit writes synchronously, so the values are on disk before the next
					// screen starts and reads them.
					editor.commit();
					Intent intent = new Intent(LocationTab.this, Segnala.class);
					intent.putExtra("report", "report");
					startActivity(intent);
					finish();
				} else {
					// On failure the server's own message is shown and the screen stays open for
					// correction.
					functionClass.ShowLongToast(collection.getMsg());
				}
			} catch (Exception e) {
				// Malformed JSON, or a success reply without data, ends here without any message
				// to the user.
				e.printStackTrace();
			}
		}
	}
}
