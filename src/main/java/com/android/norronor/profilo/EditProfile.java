/*
 * Shows the signed-in user's profile in an editable form and sends changes back over a web
 * service. Once the view exists, onViewCreated fills in any missing dependencies, binds the
 * widgets, reads the stored email and posts it to the user-info endpoint. callWebService runs each
 * request as a background CallWebService task that is given this fragment. putResultValues reads
 * response text as a UserCollection to fill the fields, or to open a dialog when the message is
 * "FB User". If that throws, it reads the text as a ProfileCollection and shows a toast. The
 * update button runs editProfile, which checks the passwords before posting the new values with
 * the stored email.
 */
package com.android.norronor.profilo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
import com.norronor.User;
import com.norronor.R;
import com.google.gson.Gson;

import org.json.JSONObject;

public class EditProfile extends Fragment implements View.OnClickListener {

	private WebService webService;

	private Typeface typeface;

	/* Widgets */

	private TextView profileTextViewHeading;
	private TextView profileTextViewFirstName;
	private TextView profileTextViewLastName;
	private TextView profileTextViewPassword;
	private TextView profileTextViewRePassword;

	private EditText profileEditTextFristName;
	private EditText profileEditTextLastName;
	private EditText profileEditTextPassword;
	private EditText profileEditTextRePassword;

	private Button profileButtonUpdateProfile;
	private Button profileButtonCancel;

	private FunctionClass functionClass;
	private DemoSingleton singleton;

	private SharedPreferences settings;
	/**
	 * Read from default shared preferences under the key "email" in onViewCreated, and empty when
	 * absent. It identifies the user in both the info request and the update payload.
	 */
	private String userEmail;

	private static String TAG = "EditProfile";

	private HomeActivity homeActivityInstance;

	/**
	 * Leaves every dependency null. onViewCreated detects this through homeActivityInstance and
	 * builds them itself, so a fragment created by the framework still works.
	 */
	public EditProfile() {
	}

	public EditProfile(HomeActivity homeActivityInstance,
			DemoSingleton singleton, FunctionClass functionClass,
			Typeface typeface, WebService webService) {
		this.homeActivityInstance = homeActivityInstance;
		this.singleton = singleton;
		this.functionClass = functionClass;
		this.typeface = typeface;
		this.webService = webService;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_profilo, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null host means the no-argument constructor was used, so all five dependencies are
		// created here. This must happen before initialization, which applies typeface to every
		// label and field.
		if (homeActivityInstance == null) {
			homeActivityInstance = (HomeActivity) getActivity();
			singleton = DemoSingleton.getSingletonInstance();
			functionClass = new FunctionClass(homeActivityInstance);
			typeface = Typeface.createFromAsset(homeActivityInstance.getAssets(), "fonts/Roboto-Bold.ttf");
			webService = new WebService();
		}
		initialization(view);

 		settings = PreferenceManager.getDefaultSharedPreferences(homeActivityInstance);
		userEmail = settings.getString("email", "");

		JSONObject data = new JSONObject();
		try {
			data.put("email", userEmail);

			String stringEntity = data.toString();

			/* Check Whether the internet connection is available */
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				// Without a connection no request is made and only a toast appears, so the fields
				// stay as laid out.
				try {
					callWebService(stringEntity,
							webService.getWebServiceGetUserInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description: This method is used to initialize the attribute of the view
	 *               by calling their id.
	 */
	private void initialization(View view) {
		profileTextViewHeading = (TextView) view
				.findViewById(R.id.profileTextViewHeading);
		profileTextViewFirstName = (TextView) view
				.findViewById(R.id.profileTextViewFirstName);
		profileTextViewLastName = (TextView) view
				.findViewById(R.id.profileTextViewLastName);
		profileTextViewPassword = (TextView) view
				.findViewById(R.id.profileTextViewPassword);
		profileTextViewRePassword = (TextView) view
				.findViewById(R.id.profileTextViewRePassword);

		profileTextViewHeading.setTypeface(typeface);
		profileTextViewFirstName.setTypeface(typeface);
		profileTextViewLastName.setTypeface(typeface);
		profileTextViewPassword.setTypeface(typeface);
		profileTextViewRePassword.setTypeface(typeface);

		profileEditTextFristName = (EditText) view
				.findViewById(R.id.profileEditTextFristName);
		profileEditTextLastName = (EditText) view
				.findViewById(R.id.profileEditTextLastName);
		profileEditTextPassword = (EditText) view
				.findViewById(R.id.profileEditTextPassword);
		profileEditTextRePassword = (EditText) view
				.findViewById(R.id.profileEditTextRePassword);

		profileEditTextFristName.setTypeface(typeface);
		profileEditTextLastName.setTypeface(typeface);
		profileEditTextPassword.setTypeface(typeface);
		profileEditTextRePassword.setTypeface(typeface);

		/* View button's are initialized here */
		profileButtonUpdateProfile = (Button) view
				.findViewById(R.id.profileButtonUpdateProfile);
		profileButtonCancel = (Button) view
				.findViewById(R.id.profileButtonCancel);

		/* Click listener of view button is set here */

		profileButtonUpdateProfile.setOnClickListener(this);
		profileButtonCancel.setOnClickListener(this);
	}

	/**
	 * Each call builds a new CallWebService task from this fragment, the host activity and the
	 * JSON body, then starts it with the endpoint URL as its only parameter. From Honeycomb on,
	 * execute runs tasks one at a time, so the thread pool is used there to let this request run
	 * alongside other tasks.
	 */
	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity, String webServiceUrl) {
		CallWebService callWebService = new CallWebService(EditProfile.this,
				homeActivityInstance, stringEntity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					webServiceUrl);
		else
			callWebService.execute(webServiceUrl);
	}

	/**
	 * @Description: This method is the ClickListener of all View within this
	 *               activity which performs action based on the clicking of
	 *               respective view.
	 */
	@Override
	public void onClick(View v) {
		// Only the two buttons bound in initialization register this listener. Cancel hands
		// control back to the host activity without saving.
		switch (v.getId()) {
		case R.id.profileButtonUpdateProfile:
			editProfile();
			break;
		case R.id.profileButtonCancel:
			homeActivityInstance.handleCancelFromProfile();
			break;
		default:
			break;
		}
	}

	/**
	 * Blank or whitespace-only text is ignored. Connectivity is checked again, and when offline
	 * the no-connection toast is shown instead of parsing.
	 */
	public void putResultValues(String result) {
		if (!result.trim().equals("")) {
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				Gson gson = new Gson();
				UserCollection userCollection;
				// Any exception in this block, whether from Gson or from using the returned user,
				// drops to the catch below, which reads the same text as a ProfileCollection.
				try {
					userCollection = gson.fromJson(result,
							UserCollection.class);

					if (userCollection.isSuccess()) {
						User responseUser = userCollection.getUser();
						profileEditTextFristName
								.setText(responseUser.getFirstName());
						// Moves the cursor after the last character of the first name.
						profileEditTextFristName
								.setSelection(profileEditTextFristName
										.getText().length());
						profileEditTextLastName
								.setText(responseUser.getLastName());
						// Both password fields get the stored password, so the match check in
						// editProfile passes until the user changes one of them.
						profileEditTextPassword
								.setText(responseUser.getPassword());
						profileEditTextRePassword
								.setText(responseUser.getPassword());
					} else {
						// An unsuccessful lookup is acted on only when the trimmed message is
						// exactly "FB User". Any other message leaves the form unchanged.
						if (userCollection.getMsg().trim().equals("FB User")) {
							showFBUserDialog();
						}

					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					// Success shows the update-done toast and failure the try-later toast. If this
					// parse also throws, only a log entry is written.
					ProfileCollection profileCollection;
					try {
						profileCollection = gson.fromJson(result,
								ProfileCollection.class);

						if (profileCollection.isSuccess()) {
							functionClass
									.ShowLongToast(getResources()
											.getString(
													R.string.profile_successfully_update_profile));

						} else {

							functionClass
									.ShowLongToast(getResources()
											.getString(
													R.string.profile_successfully_try_later));
						}

					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			}

			else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
		}
	}

	/**
	 * An empty password sets an error on the password field and stops. Equal passwords build a
	 * JSON body of email, fName, lName and password and post it to the update endpoint. Otherwise
	 * the error goes on the confirm field. Names are sent even when empty. For example, "secret "
	 * and " secret" trim to the same text and pass.
	 */
	private void editProfile() {
		/* Getting value from the edittext */
		String fristName = profileEditTextFristName.getText().toString().trim();
		String lastName = profileEditTextLastName.getText().toString().trim();
		String password = profileEditTextPassword.getText().toString().trim();
		String rePassword = profileEditTextRePassword.getText().toString()
				.trim();

		JSONObject data = new JSONObject();

		try {
			if (password.trim().equals("")) {
				profileEditTextPassword
						.setError(getResources()
								.getString(R.string.profile_password_not_blank));
			} else if (password.trim().equals(rePassword.trim())) {
				Log.i(TAG, "Password matched");

				data.put("email", userEmail);
				data.put("fName", fristName);
				data.put("lName", lastName);
				data.put("password", password);

				String stringEntity = data.toString();

				/* Check Whether the internet connection is available */
				if (singleton.isConnectingToInternet(homeActivityInstance)) {
					try {
						callWebService(stringEntity,
								webService.getWebServiceUpdateUserAccount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					functionClass.ShowLongToast(getResources().getString(
							R.string.no_internet_connection));
			} else {
				Log.i(TAG, "Not Matched");
				profileEditTextRePassword
						.setError(getResources()
								.getString(R.string.profile_repassword_not_match));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Its only button closes the dialog and runs the same cancel path as the Cancel button.
	 */
	private void showFBUserDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(homeActivityInstance)
				.create();

		alertDialog
				.setTitle(getResources()
						.getString(
								R.string.profile_dialog_not_access_profile_title));
		alertDialog.setMessage(getResources().getString(
				R.string.profile_dialog_not_access_profile));

		alertDialog.setIcon(android.R.drawable.ic_dialog_info);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
				.getString(R.string.login_fb_choose_state_city_ok),
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						homeActivityInstance.handleCancelFromProfile();
					}
				});

		alertDialog.show();
	}

}
