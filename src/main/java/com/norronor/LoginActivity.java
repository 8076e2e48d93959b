/*
 * Signs a user in, either with email and password or through a Facebook authorization, and sends a
 * user already marked as logged in straight to HomeActivity. Both sign-in paths build a JSON body
 * and post it with CallWebService, and putResultValues handles the reply. On success,
 * putResultValues stores the role, email and municipality fields plus the login flag in default
 * shared preferences, then opens HomeActivity. When the reply message is "New FB user", it instead
 * fetches a state list with FetchStateCity and shows a dialog where a state and then a city are
 * picked, and choosing a state triggers a city-list fetch. The stateList and cityList flags tell
 * fillValuesInDialog which kind of response has arrived, and confirming the dialog resends the
 * Facebook login with the chosen ids.
 */
package com.norronor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.facebook.DialogError;
import com.facebook.Facebook;
import com.facebook.FacebookError;
import com.facebook.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four views registered in initialization.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private Button loginButtonLogin;
	private Button loginFacebook;
	private Button registerButton;
	private EditText editTextPassword;
	private EditText editTextUsername;
	private WebService webService;
	private TextView loginHeaderTextView;
	/**
	 * email is reused after the request is sent: it is stored in preferences on success and resent
	 * from the state/city dialog.
	 */
	private String email;
	private String password;
	/**
	 * Shared request body, replaced with a new object each time a request is built.
	 */
	private JSONObject jsonObject;
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private boolean login;
	private Typeface face;
	private Facebook mFacebook;
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Gson gson;
	/**
	 * Filled from the Facebook profile and needed again when the state/city dialog resends the
	 * Facebook login.
	 */
	String first_name;
	String last_name;

	private FunctionClass functionClass;
	private DemoSingleton singleton;

	/**
	 * Each flag is set to true just before its fetch starts and reset once fillValuesInDialog
	 * consumes that response; stateList is checked first.
	 */
	private boolean stateList;
	private boolean cityList;
	private ArrayList<StateModel> stateModels;
	/**
	 * Set by taps in the list dialogs; the state/city confirmation reads the ids from these.
	 */
	private StateModel selectedState;
	private CityModel selectedCity;
	private ArrayList<CityModel> cityModels;
	private TextView textViewForgetPwd;
	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One bold font, loaded once and applied to the header, fields, forgot-password link and
		// dialog labels.
		face = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Bold.ttf");
		functionClass = new FunctionClass(LoginActivity.this);
		functionClass.hideBar();
		functionClass.hideSoftKeyboard();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		setContentView(R.layout.login_activity);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is kept for the activity's life; its edits persist only on the commit
		// calls below.
		editor = settings.edit();
		cityList = false;
		stateList = false;

		// Above Gingerbread the thread policy is relaxed with permitAll, so the main thread is not
		// restricted by StrictMode checks.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			android.os.StrictMode.setThreadPolicy(policy);
		}

		// Runs only while "first_time" is missing or false, so notification on and GCMRegister 0
		// are written as defaults once.
		if (settings.getBoolean("first_time", false) == false) {

			editor.putBoolean("first_time", true);
			editor.putBoolean("notification", true);
			editor.putInt("GCMRegister", 0);

			editor.commit();
		}

		// Check if it is already logged in or not
		login = settings.getBoolean("login", false);

		// When already logged in, the stored userType (empty string if never saved) is forwarded
		// and this activity finishes, so initialization never runs.
		if (login) {

			Log.i(TAG, "Already logged in");
			// If it is already logged in then go to the Home Screen
			Intent i = new Intent(LoginActivity.this, HomeActivity.class);
			String role = settings.getString("userType", "");
			i.putExtra("userType", role);
			startActivity(i);
			finish();

		} else {

			// Else initialize the Controls
			initialization();

		}
	}

	/*** This method will initialize all the controls **/
	private void initialization() {

		loginHeaderTextView = (TextView) findViewById(R.id.loginTextViewHeader);
		loginHeaderTextView.setTypeface(face);

		editTextUsername = (EditText) findViewById(R.id.loginEditTextUsername);
		editTextUsername.setTypeface(face);
		editTextUsername
				.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.usericon), null, null, null);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			editTextUsername.setCompoundDrawablePadding(10);		
		}else
		{
			editTextUsername.setCompoundDrawablePadding(15);
		}
		editTextPassword = (EditText) findViewById(R.id.loginEditTextPassword);
		editTextPassword.setTypeface(face);
		editTextPassword
				.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.passwordicon), null, null,
						null);
		editTextPassword.setCompoundDrawablePadding(10);
		
		loginButtonLogin = (Button) findViewById(R.id.loginButtonLogin);
		loginButtonLogin.setOnClickListener(this);

		textViewForgetPwd = (TextView)findViewById(R.id.loginTextViewForgetPassword);
		textViewForgetPwd.setText(getResources().getString(R.string.loginforgetpassword), TextView.BufferType.SPANNABLE);
		textViewForgetPwd.setTypeface(face);
		textViewForgetPwd.setOnClickListener(this);
		
		loginFacebook = (Button) findViewById(R.id.loginButtonFacebookLogin);
		loginFacebook.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.loginButtonRegister);
		registerButton.setOnClickListener(this);

	}

	/*** It will call when button click event will happen **/
	@Override
	public void onClick(View v) {

		// Each case matches a view whose listener was set in initialization.
		switch (v.getId()) {
		case R.id.loginButtonLogin:
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected by the isEmpty check below.
			email = editTextUsername.getText().toString().trim();
			password = editTextPassword.getText().toString().trim();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before any check, whatever the outcome.
			imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
			if (singleton.isConnectingToInternet(LoginActivity.this)) {
				if (!isEmpty(email) && !isEmpty(password)) {
					Log.i(TAG, email);
					login();
				} else {
					functionClass.ShowLongToast(getResources().getString(R.string.msgforblankusernamepassword));

				}
			} else {
				functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));

			}
			break;

		case R.id.loginButtonFacebookLogin:

			if (singleton.isConnectingToInternet(LoginActivity.this)) {
				onFBLoginClick();
			} else {
				functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));

			}
			break;

		case R.id.loginButtonRegister:

			// Registration and forgot password only start their activities, and this screen stays
			// on the back stack.
			Intent registerIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.loginTextViewForgetPassword:
			
			Intent i = new Intent(LoginActivity.this, ForgotPassword.class);
			startActivity(i);
		
			break;
		}
	}

	/**
	 * This method is for login through facebook
	 **/
	private void onFBLoginClick() {

		// A new Facebook instance is created on every tap; the requested permissions include
		// email, which is read from the "me" profile below.
		mFacebook = new Facebook(FACEBOOK_APP_ID);
		mFacebook.authorize(this, new String[] { "email", "user_about_me", "user_birthday", "user_location",
				"friends_location" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				try {
					JSONObject json = null;
					try {
						// A FacebookError from parsing is only printed here, while exceptions from
						// the getString calls reach the outer catch and are shown as a toast.
						json = Util.parseJson(mFacebook.request("me"));
					} catch (FacebookError e) {
						e.printStackTrace();
					}
					
					email = json.getString("email");
					first_name = json.getString("first_name");
					last_name = json.getString("last_name");
					
					jsonObject = new JSONObject();

					try {
						
						jsonObject.put("userName", email);
						jsonObject.put("firstName", first_name);
						jsonObject.put("lastName", last_name);
						// State and city are sent as "-1" on this first call; real ids are sent
						// later from the state/city dialog once chosen.
						jsonObject.put("stateID", "-1");
						jsonObject.put("cityID", "-1");
						
						if (singleton.isConnectingToInternet(LoginActivity.this)) {
						      callWebService(jsonObject.toString(),  webService.getWebServiceFBLogin());
						     } else {
						    	 functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
						     
						     }
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					functionClass.ShowLongToast(e.getMessage());
				}

			}

			@Override
			public void onError(DialogError e) {
				// Errors and cancellation are only logged, and the user stays on the login screen
				// without a message.
				Log.i(TAG, e.getMessage());
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "oncancel");
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Log.i(TAG, e.getErrorType());
			}
		});
	}

	/*** This method will set the json object and response will get for login **/
	private void login() {
		// Set values for posting login details

		jsonObject = new JSONObject();

		try {
			
			// The body is {"userName": email, "password": password}, posted to the login service.
			jsonObject.put("userName", email);
			jsonObject.put("password", password);
			
			if (singleton.isConnectingToInternet(LoginActivity.this)) {
			      callWebService(jsonObject.toString(),  webService.getWebServiceLogin());
			     } else {
			    	 functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
			     
			     }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity, String webServiceUrl) {
	    // The URL goes in as the task parameter and the body through the constructor. From
	    // Honeycomb on, the thread-pool executor lets this run in parallel instead of on the
	    // serial default executor.
	    CallWebService task = new CallWebService(this, stringEntity);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

	     task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webServiceUrl);
	    } else {
	     task.execute(webServiceUrl);
	    }
	}

	/**
	 * This method contains post execute functionality This method will fill
	 * data in shared preference
	 */
	@SuppressLint("InlinedApi")
	public void putResultValues(String result) {
		// Handles the raw reply of either login request, since both go through callWebService.
		Log.i("result", result);
		
	     if(singleton.isConnectingToInternet(LoginActivity.this)) { 
	      // A blank reply is ignored without any message.
	      if(!result.trim().equals("")) {
	       
	       gson = new Gson();
	              try {
	       // Any parse failure, or a null field used below, lands in the catch at the end and is
	       // only printed.
	       LoginItemCollection loginItemCollection = gson.fromJson(result, LoginItemCollection.class);
	      
	       User user = loginItemCollection.getData();
	       
	       if (loginItemCollection.isSuccess()) {
	        
	        // Example: success true with msg "New FB user" sets stateList and fetches states, and
	        // nothing is saved yet. With success true and any other msg, the user is stored and
	        // HomeActivity opens.
	        if(loginItemCollection.getMsg().trim().equals("New FB user")) {
	         
	         if(singleton.isConnectingToInternet(LoginActivity.this)) {
	          
	          stateList = true;
	          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	              // The state list is requested with an empty body.
	              new FetchStateCity("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webService.getStateList());
	             } else {
	              new FetchStateCity("").execute(webService.getStateList());
	             }
	          
	         } else {
	          functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
	         
	        }
	        } else {
	         
	         // Switch to the Home Activity
	         Intent i = new Intent(LoginActivity.this, HomeActivity.class);
	         // The role is compared after trimming and ignoring case. A role other than Citizen or
	         // Staff adds no userType extra and leaves any earlier stored userType in place.
	         if (user.getRoleName().trim().equalsIgnoreCase("Citizen")) {
	          i.putExtra("userType", "Citizen");
	          editor.putString("userType", "Citizen");
	         } else if (user.getRoleName().trim().equalsIgnoreCase("Staff")) {
	          i.putExtra("userType", "Staff");
	          editor.putString("userType", "Staff");
	         }
	         // The email stored is the one last read from the field or from Facebook.
	         editor.putString("email", email);                    
	         editor.putString("municipalityID", user.getMunicipalityID());                                   
	         editor.putString("municipalityName", user.getMunicipalityName());
	         editor.putString("municipalityLogo", user.getMunicipalityLogo());
	         // With login set to true, the next onCreate skips this screen and goes straight to
	         // HomeActivity.
	         editor.putBoolean("login", true);
	         editor.commit();
	         startActivity(i);
	         finish();
	        } 
	        
	       } else {
	        functionClass.ShowLongToast(getResources().getString(R.string.loginfailed));
	       }
	       
	      } catch (Exception e) {
	       e.printStackTrace();
	      }
	     } 
	     } else {
	      functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
	     
	     }
	}

	/*** Posts the given JSON to a state or city list service and hands the response to the dialog **/
	class FetchStateCity extends AsyncTask<String, String, String> {
		/**
		 * The body posted to every URL given to execute; for a city fetch it is {"stateID": id}.
		 */
		private String stringEntity;
		private ProgressDialog dialog;
		private FunctionClass functionClass;

		public FetchStateCity() {

		}

		public FetchStateCity(String stringEntity) {
			this.stringEntity = stringEntity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				String result = "";
				// Each URL is posted in turn and only the last reply is kept; without a
				// connection, result stays "".
				for (String u : urls) {
					if (singleton.isConnectingToInternet(LoginActivity.this)) {
						result = getResponse(stringEntity, u);
					} else {
						functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
					}
				}
				return result;
			} catch (Exception e) {
				dialog.dismiss();

			}
			// Falls back to an empty string, which fillValuesInDialog ignores.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			fillValuesInDialog(result);
		}

		/**
		 * Posts the body as UTF-8 JSON and returns the whole reply body, or "" if anything throws.
		 */
		public String getResponse(String stringEntity, String url) {
			String result = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				StringEntity se = new StringEntity(stringEntity, "UTF-8");
				httppost.setEntity(se);
				httppost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = convertStreamToString(is);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		/**
		 * Lines are appended without separators, so line breaks are dropped: a reply "{\n}"
		 * becomes "{}".
		 */
		private String convertStreamToString(InputStream is) {

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {

					sb.append(line);

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed in finally, even when reading fails.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();

		}
	}

	@SuppressLint("InflateParams")
	private void fillValuesInDialog(String result) {
		// A fresh prompt view and its listeners are built on every call, but only the state branch
		// shows it. After a city reply, the dialog already on screen picks up the new list because
		// its listeners read the cityModels field.
		if (!result.trim().equals("")) {

			LayoutInflater li = LayoutInflater.from(LoginActivity.this);
			View promptsView = li.inflate(R.layout.prompt_dialog, null);

			final TextView textViewState = (TextView) promptsView.findViewById(R.id.dialogTextViewState);
			textViewState.setTypeface(face);

			final TextView textViewStatePopup = (TextView) promptsView.findViewById(R.id.dialogTextViewStatePopup);
			textViewStatePopup.setTypeface(face);

			TextView textViewCity = (TextView) promptsView.findViewById(R.id.dialogTextViewCity);
			textViewCity.setTypeface(face);

			final TextView textViewCityPopup = (TextView) promptsView.findViewById(R.id.dialogTextViewCityPopup);
			textViewCityPopup.setTypeface(face);

			textViewStatePopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Until states have loaded, tapping the state field does nothing.
					if (stateModels != null && stateModels.size() > 0) {
						final Dialog dialog = new Dialog(LoginActivity.this);
						dialog.setContentView(R.layout.area_list_layout);
						dialog.setTitle(getResources().getString(R.string.register_text_choose_state));

						ListView lv = (ListView) dialog.findViewById(R.id.list);
						lv.setAdapter(new AreaListAdapter(LoginActivity.this, stateModels));
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressLint("InlinedApi")
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								dialog.dismiss();
								selectedState = stateModels.get(position);
								textViewStatePopup.setText(selectedState.getStateName());
								// A city of the previous state is dropped with it.
								textViewCityPopup.setText("");
								// With cityModels null, taps on the city field do nothing until
								// the new list arrives; cityList routes that reply to the city
								// branch below.
								cityModels = null;
								cityList = true;
								// The city list for the chosen state is requested with {"stateID":
								// id}.
								jsonObject = new JSONObject();
								try {
									jsonObject.put("stateID", selectedState.getStateID());
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
										new FetchStateCity(jsonObject.toString()).executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR, webService.getCityList());
									} else {
										new FetchStateCity(jsonObject.toString()).execute(webService.getCityList());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						dialog.show();

					}
				}
			});

			textViewCityPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens only once a city list for the current state has arrived.
					if (cityModels != null && cityModels.size() > 0) {
						final Dialog dialog = new Dialog(LoginActivity.this);
						dialog.setContentView(R.layout.area_list_layout);
						dialog.setTitle(getResources().getString(R.string.register_text_choose_city));

						ListView lv = (ListView) dialog.findViewById(R.id.list);
						lv.setAdapter(new AreaListAdapter(LoginActivity.this, cityModels));
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								dialog.dismiss();
								selectedCity = cityModels.get(position);
								textViewCityPopup.setText(selectedCity.getCityName());
							}
						});

						dialog.show();

					}
				}
			});

			// The flag is cleared before parsing, so a later reply is not read as a state list
			// again.
			if (stateList) {

				stateList = false;
				 gson = new Gson();
				 AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setView(promptsView);

				StateItemCollection stateItemCollection = gson.fromJson(result,
						StateItemCollection.class);
				// With no states, a toast is shown but the dialog still opens, and its state
				// picker stays inert.
				if (stateItemCollection.isSuccess() && stateItemCollection.getStateModels().size() > 0) {

					stateModels = stateItemCollection.getStateModels();
					singleton.setModels(stateModels);
				} else {
					functionClass.ShowLongToast(getResources().getString(R.string.no_record));
				}

				adb.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.login_fb_choose_state_city_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										// Validation reads the displayed texts. Because the city
										// text is cleared whenever a new state is chosen, a city
										// must be picked again after changing state.
										String cityName = textViewCityPopup.getText().toString().trim();
										String stateName = textViewStatePopup.getText().toString().trim();
										if (!isEmpty(cityName) && (!isEmpty(stateName))) {
											jsonObject = new JSONObject();
											try {
												
												jsonObject.put("userName", email);
												jsonObject.put("firstName", first_name);
												jsonObject.put("lastName", last_name);
												// The same Facebook login is resent with the chosen
												// ids, and its reply returns through
												// putResultValues.
												jsonObject.put("stateID", selectedState.getStateID());
												jsonObject.put("cityID", selectedCity.getCityID());
												
												if (singleton.isConnectingToInternet(LoginActivity.this)) {
												      callWebService(jsonObject.toString(),  webService.getWebServiceFBLogin());
												     } else {
												    	 functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
												     
												     }
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else if (isEmpty(cityName) && (isEmpty(stateName))) {
											textViewStatePopup
													.setError(getResources().getString(R.string.register_text_choose_state));
											textViewCityPopup
													.setError(getResources().getString(R.string.register_text_choose_city));
										} else if (isEmpty(cityName)) {
											textViewCityPopup
													.setError(getResources().getString(R.string.register_text_choose_city));
										} else {
											textViewStatePopup
													.setError(getResources().getString(R.string.register_text_choose_state));
										}
									}
								});
				adb.setNegativeButton(getResources().getString(R.string.report_tab_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog ad = adb.create();
				ad.show();
			} else if (cityList) {
				cityList = false;

				CityItemCollection cityItemCollection = gson.fromJson(result, CityItemCollection.class);
				// The list is stored only when the reply succeeds and holds at least one city;
				// otherwise a toast is shown and cityModels stays null from the state tap.
				if (cityItemCollection.isSuccess() && cityItemCollection.getCityModels().size() > 0) {
					cityModels = cityItemCollection.getCityModels();
					singleton.setCityModels(cityModels);

				} else {
					functionClass.ShowLongToast(getResources().getString(R.string.no_record));
				}

			}

		}
	}

	/**
	 * Both null and "" count as empty but whitespace does not, which is why callers trim before
	 * calling this.
	 */
	public static boolean isEmpty(String target) {
		return TextUtils.isEmpty(target);
	}

}
