/*
 * Registers a new user: it collects name, email, password, state and city, loads the state list
 * (from the shared singleton cache or a web request) and then the cities of each chosen state, and
 * finally posts the registration. Every request goes through callWebService after one of three
 * flags is set, and putResultValues parses the reply by whichever flag is on. State and city picks
 * are written to default preferences at once. A successful registration shows the server message
 * in a dialog whose OK button closes the screen.
 */
package com.norronor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.segnala.AreaListAdapter;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * This class controls registration operations
 */
public class RegistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag used to print each raw web service reply in putResultValues.
	 */
	private static final String TAG = "RegistrationActivity";

	/**
	 * The text values are read from the fields on each register click; stateID and cityID come
	 * only from the picker dialogs, and cityID is cleared whenever a new state is picked.
	 */
	private String firstName, lastName, email, password, confirmPassword,
			stateID, cityID;

	/**
	 * Filled from the singleton cache or the state list reply; the state picker opens only when
	 * this holds at least one entry.
	 */
	private ArrayList<StateModel> stateModels;

	/**
	 * Reset to null on each state pick and filled by the city reply, so the city picker does
	 * nothing until the cities of the current state have arrived.
	 */
	private ArrayList<CityModel> cityModels;

	private TextView textViewTopBar, registerTextViewStatePopup,
			registerTextViewCityPopup;

	private DemoSingleton singleton;

	private FunctionClass functionClass;

	/**
	 * data and stringEntity are reused for the city request and for the registration, each time
	 * replaced before the call.
	 */
	private JSONObject data;

	private CityModel selectedCity;

	private StateModel selectedState;

	private WebService webService;

	private String stringEntity;

	private SharedPreferences settings;

	/**
	 * These flags tell putResultValues which request the current response belongs to. Each is set
	 * just before its call and cleared as its response is handled, even one that fails to parse.
	 */
	private boolean result, stateList, cityList;

	private EditText editTextFirstName, editTextLastName, editTextEmail,
			editTextPassword, editTextConfirmPassword;

	private Button registerButton;

	private Typeface face;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built first because the next two calls and every later toast go through it.
		functionClass = new FunctionClass(this);

		functionClass.hideBar();

		functionClass.hideSoftKeyboard();

		singleton = DemoSingleton.getSingletonInstance();

		webService = new WebService();

		// Loaded before initialization, which applies it to every text view and field.
		face = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");

		setContentView(R.layout.activity_registration);

		/*
		 * intialize UI elements
		 */
		initialization();

		// Obtained before any click handler can run, since both pickers write to it.
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		result = false;
		cityList = false;
		stateList = false;
		/* Checks for internet connection */
		if (singleton.isConnectingToInternet(this)) {

			// A cached state list is reused as is; only an empty cache triggers a request.
			if (singleton.getModels().size() > 0) {

				stateModels = singleton.getModels();
			} else {

				// The flag is set before the call so that putResultValues handles the reply as a
				// state list.
				stateList = true;
				/*
				 * Call webservice to get State list
				 */
				callWebService("", webService.getStateList());
			}

		} else {

			// Offline, no state list is loaded, so stateModels stays null and the state picker
			// does nothing when tapped.
			functionClass
					.ShowLongToast(getResources().getString(
							R.string.no_internet_connection));
		}

	}

	/*
	 * This function calls webservice
	 */
	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity, String webServiceUrl) {

		// The task gets this activity and the request body; the URL is passed as the execute
		// parameter.
		CallWebService callWebService = new CallWebService(this, stringEntity);

		// From Honeycomb on, plain execute runs tasks one at a time on a single thread, so the
		// thread pool executor is used to let requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					webServiceUrl);
		} else {
			callWebService.execute(webServiceUrl);
		}
	}

	/*
	 * This funtion intializes UI elements.
	 */
	private void initialization() {
		// Finds each view, applies the bold typeface, and registers this activity as click
		// listener for the register button and both pickers.
		textViewTopBar = (TextView) findViewById(R.id.registerTextViewTopBar);
		textViewTopBar.setTypeface(face);
		textViewTopBar
				.setText(getResources().getString(R.string.topbartitle));

		editTextFirstName = (EditText) findViewById(R.id.registerEditTextFristName);
		editTextFirstName.setTypeface(face);
		editTextLastName = (EditText) findViewById(R.id.registerEditTextLastName);
		editTextLastName.setTypeface(face);
		editTextEmail = (EditText) findViewById(R.id.registerEditTextEmail);
		editTextEmail.setTypeface(face);
		editTextPassword = (EditText) findViewById(R.id.registerEditTextPassword);
		editTextPassword.setTypeface(face);
		editTextConfirmPassword = (EditText) findViewById(R.id.registerEditTextConfirmPassword);
		editTextConfirmPassword.setTypeface(face);

		registerButton = (Button) findViewById(R.id.registerButtonRegister);

		registerButton.setOnClickListener(this);

		registerTextViewStatePopup = (TextView) findViewById(R.id.registerTextViewStatePopup);
		registerTextViewCityPopup = (TextView) findViewById(R.id.registerTextViewCityPopup);

		registerTextViewStatePopup.setTypeface(face);
		registerTextViewCityPopup.setTypeface(face);

		registerTextViewStatePopup.setOnClickListener(this);
		registerTextViewCityPopup.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerTextViewStatePopup:

			functionClass.hideSoftKeyboard();

			// Nothing opens until the state list has been loaded.
			if (stateModels != null && stateModels.size() > 0) {

				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.area_list_layout);
				dialog.setTitle(getResources().getString(
						R.string.register_text_choose_state));

				ListView list = (ListView) dialog.findViewById(R.id.list);
				AreaListAdapter adapter = new AreaListAdapter(this,
						stateModels);

				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						dialog.dismiss();
						// store the chosen state id, show its name and save
						// it in preferences
						selectedState = stateModels.get(position);
						stateID = selectedState.getStateID();
						registerTextViewStatePopup.setText(selectedState
								.getStateName());
						// Clearing the old city here keeps a city of the previous state from being
						// sent with the new one.
						registerTextViewCityPopup.setText("");
						cityID = null;
						cityModels = null;

						SharedPreferences.Editor edit = settings.edit();
						edit.putString("stateID", stateID);
						edit.commit();

						// The city list is fetched again on every state selection. Until it
						// arrives, the city picker stays inert.
						cityList = true;
						// set state ID into request string
						data = new JSONObject();
						// The request body is a JSON object holding only the chosen stateID.
						try {
							data.put("stateID",
									selectedState.getStateID());
							stringEntity = data.toString();
							// call web service to get the city list
							callWebService(stringEntity,
									webService.getCityList());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
			break;

		case R.id.registerTextViewCityPopup:
			// Silently does nothing until the city reply for the chosen state has filled
			// cityModels.
			if (cityModels != null && cityModels.size() > 0) {
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.area_list_layout);
				dialog.setTitle(getResources().getString(
						R.string.register_text_choose_city));

				ListView list = (ListView) dialog.findViewById(R.id.list);

				AreaListAdapter adapter = new AreaListAdapter(this,
						cityModels);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						dialog.dismiss();
						selectedCity = cityModels.get(position);
						cityID = selectedCity.getCityID();
						registerTextViewCityPopup.setText(selectedCity
								.getCityName());

						// The chosen city id is saved at once, just as the state id is, before
						// registration happens.
						SharedPreferences.Editor edit = settings.edit();
						edit.putString("cityID", cityID);
						edit.commit();
					}
				});

				dialog.show();

			}
			break;

		case R.id.registerButtonRegister:

			// All fields are trimmed, so spaces around the password neither count toward its
			// length nor are sent.
			firstName = editTextFirstName.getText().toString().trim();
			lastName = editTextLastName.getText().toString().trim();
			email = editTextEmail.getText().toString().trim();
			password = editTextPassword.getText().toString().trim();
			confirmPassword = editTextConfirmPassword.getText().toString()
					.trim();

			// Email and password are checked first; state, city and confirmation are looked at
			// only when both pass.
			if (isValidEmail(email) && isValidPassword(password)) {
				// isEmpty returns true for a filled value, so this branch runs only when both a
				// state and a city have been chosen.
				if (isEmpty(stateID) && isEmpty(cityID)) {

					// Compared after trimming, so the two passwords must match once outer spaces
					// are removed.
					if (confirmPassword.equals(password)) {

						register(firstName, lastName, email, password);

					} else {

						editTextConfirmPassword.setError(getResources()
								.getString(R.string.registererrorconfirmpassword));
						editTextConfirmPassword.setFocusableInTouchMode(true);

					}
				} else {
					// Here !isEmpty means the value is missing; a missing state is reported first,
					// and the city error shows only when a state is set but no city.
					if (!isEmpty(stateID)) {

						registerTextViewStatePopup.setError(getResources()
								.getString(R.string.register_text_choose_state));

					} else if (!isEmpty(cityID)) {
						registerTextViewCityPopup.setError(getResources()
								.getString(R.string.register_text_choose_city));
					}

				}

			} else if (!isValidEmail(email) && !isValidPassword(password)) {
				editTextEmail.setError(getResources().getString(
						R.string.registererrorvalidmail));
				editTextPassword.setError(getResources().getString(
						R.string.registererrorpassword));
				editTextEmail.setFocusableInTouchMode(true);

			} else if (!isValidEmail(email)) {

				editTextEmail.setError(getResources().getString(
						R.string.registererrorvalidmail));
				editTextEmail.setFocusableInTouchMode(true);

			} else if (!isValidPassword(password)) {
				editTextPassword.setError(getResources().getString(
						R.string.registererrorpassword));
				editTextPassword.setFocusableInTouchMode(true);
			}
			break;
		default:
			break;
		}
	}

	/* This function validate email is valid or not using patterns */
	public static boolean isValidEmail(CharSequence target) {
		// Null or zero-length input is rejected before the pattern is tried.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			// The whole text must match the Android email address pattern, not just a part of it.
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/* Returns true when the value is NOT empty */
	public static boolean isEmpty(String target) {
		return !TextUtils.isEmpty(target);
	}

	/**
	 * Needs more than six characters: "abcdef" (6) returns false, "abcdefg" (7) returns true, and
	 * null or "" returns false.
	 */
	public static boolean isValidPassword(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			if (target.length() > 6) {
				return true;
			} else {
				return false;
			}

		}
	}

	/*
	 * This function sets data in json
	 */
	@SuppressLint("InlinedApi")
	private void register(String firstName, String lastName, String email,
			String password) {

		// Sends all four form values together with the ids picked in the two dialogs.
		data = new JSONObject();
		try {
			data.put("firstName", firstName);
			data.put("lastName", lastName);
			data.put("email", email);
			data.put("password", password);
			data.put("stateID", stateID);
			data.put("cityID", cityID);

			stringEntity = data.toString();

			// Set before the call so the reply is parsed as a registration result.
			result = true;
			// call web service to register the user
			callWebService(stringEntity, webService.getWebServiceRegistration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Get the response from the web service and process on result */
	public void putResultValues(String resultValues) {

		// Each raw reply is logged before parsing.
		Log.i(TAG, resultValues);
		Gson gson = new Gson();

		try {
			// The flags are tested in the order stateList, cityList, result, so if more than one
			// is set, the first in that order takes the reply.
			if (stateList) {
				stateList = false;
				StateItemCollection collection = gson.fromJson(resultValues,
						StateItemCollection.class);
				// On a failed or empty reply only a toast is shown, and stateModels keeps its
				// previous value.
				if (collection.isSuccess()) {
					if (collection.getStateModels().size() > 0) {

						// Cached in the singleton so that a later onCreate skips the state
						// request.
						stateModels = collection.getStateModels();
						// set the state list into singleton class
						singleton.setModels(stateModels);

					} else {
						functionClass.ShowLongToast(getResources().getString(
								R.string.no_record));

					}
				} else {
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_record));

				}

			} else if (cityList) {
				cityList = false;

				CityItemCollection cityItemCollection = gson.fromJson(
						resultValues, CityItemCollection.class);
				if (cityItemCollection.isSuccess()) {

					if (cityItemCollection.getCityModels().size() > 0) {

						cityModels = cityItemCollection.getCityModels();

						// Also cached in the singleton, though this activity reads the city list
						// back only from cityModels.
						singleton.setCityModels(cityModels);
					} else {
						functionClass.ShowLongToast(getResources().getString(
								R.string.no_record));
					}
				} else {

					functionClass.ShowLongToast(getResources().getString(
							R.string.no_record));
				}

			} else if (result) {
				result = false;
				LoginItemCollection collection = gson.fromJson(resultValues,
						LoginItemCollection.class);
				// On success the dialog cannot be cancelled, so the only way out is OK, which
				// finishes the activity; on failure the server message is shown as a toast and the
				// form stays open.
				if (collection.isSuccess()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(collection.getMsg())
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {

					functionClass.ShowLongToast(collection.getMsg());

				}

			}
		} catch (Exception e) {
			// Any parse error, such as malformed JSON, is only printed, leaving the screen as it
			// was.
			e.printStackTrace();
		}

	}

	/* on pressing back button go back to the login page using intent */
	@Override
	public void onBackPressed() {
		// Opens the login screen and finishes this one so it does not stay on the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
