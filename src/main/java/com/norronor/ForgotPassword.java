package com.norronor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.norronor.async.CallWebService;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Forgot Password
 * User can request for forgot password on registered email_id   
 *
 */

public class ForgotPassword extends Activity implements OnClickListener{

	private FunctionClass functionClass;
	private Typeface typeface;  
	private DemoSingleton singleton;
	
	private WebService webService;
	private Gson gson;

	private EditText editTextUserName;

	/** The email of the request in flight, which its reply is checked against. */
	private String requestedEmail;
	
	private Button buttonSubmit;

	// This method is called on activity started to do initial settings and declaration of variables etc. 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(this);   // functionClass object is used to call action bar hiding method.
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");   //Typeface is used to get font type.
		
		setContentView(R.layout.activity_forgot_password);
		
		this.initialization();
	}
	
	// This method is called on activity started to get the references from xml layout file. 
	
	private void initialization(){
	
		editTextUserName = (EditText) findViewById(R.id.forgotPasswordEditTextUsername);
		editTextUserName.setTypeface(typeface);
		
		buttonSubmit = (Button) findViewById(R.id.forgotPasswordButtonSubmit);
		buttonSubmit.setOnClickListener(this);
	}

	// This method is called to handle click on different clickable contents. 
	
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.forgotPasswordButtonSubmit:  
			String emailid = editTextUserName.getText().toString().trim();
			
			JSONObject data = new JSONObject();
			try {
				
				// isEmpty returns true when the text has characters, so this branch handles filled
				// input. Checks run in order: empty, then email format, then connectivity, and a
				// request is sent only when all three pass.
				if(isEmpty(emailid)){
						
					if(isValidEmail(emailid)) {
						
						if(singleton.isConnectingToInternet(this)) {
							data.put("email", emailid);
							requestedEmail = emailid;
							this.callWebService(data.toString(), webService.getWebServiceForgotPassword());
						} else {
							functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
						}
					}
					else {
						functionClass.ShowLongToast(getResources().getString(R.string.invalid_email));
					}
					
				}
				else {
					functionClass.ShowShortToast(getResources().getString(R.string.enter_email));
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			break;
		default :
			break;
		} 
	}
	
	// This method is called to connect to webservice.
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void callWebService(String data, String url){
		
		CallWebService client = new CallWebService(this, data);
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial queue, so the
		// thread pool keeps this request from waiting behind other tasks.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);	
		}else{
			client.execute(url);	
		}
		
	}

	/**
    *  This is method to check whether email id is valid or not
    */
	
	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
		    return false;
		} else {
		    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	/**
	 * Returns true for text with at least one character; empty or null gives false.
	 */
	public boolean isEmpty(String target) {
		
		return !TextUtils.isEmpty(target);
	}
	// This method is called to handler response of webservice.
	
	public void putValue(String result){
		 // A reply that arrives while offline, or a blank reply, is dropped without a message.
		 if(singleton.isConnectingToInternet(this)){
		 	
            if(!result.trim().equals("")){
           	 	gson = new Gson();
           	 	try {
           	 		// Compared against the email that was sent, whatever the field holds now.
           	 		String id = requestedEmail;
					// A malformed reply or a null data object throws here or below, and the
					// exception is only logged.
					LoginItemCollection itemCollection = gson.fromJson(result, LoginItemCollection.class);
					User user = itemCollection.getData();
									
					if(itemCollection.isSuccess()) {
						
						if(user.getEmail().toString().equals(id)) {
							functionClass.ShowShortToast(getResources().getString(R.string.password_sent));
							// The screen closes only when success is true and the returned email
							// matches the typed one.
							finish();
						}
						else {
							functionClass.ShowShortToast(getResources().getString(R.string.email_not_registered));
						}
					} else {
						functionClass.ShowShortToast(getResources().getString(R.string.failed_to_send_mail));
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		 }
    }

}
