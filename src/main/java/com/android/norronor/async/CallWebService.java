package com.android.norronor.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.norronor.alerts.MunicipalityAlert;
import com.android.norronor.allcomplaints.AllComplaints;
import com.android.norronor.mytask.MyTask;
import com.android.norronor.mytask.MyTaskDetail;
import com.android.norronor.profilo.EditProfile;
import com.android.norronor.segnala.CategoryTab;
import com.android.norronor.segnala.LocationTab;
import com.android.norronor.segnala.ReportTab;
import com.android.norronor.segnalazioni.ReportsDetail;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.norronor.ForgotPassword;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.norronor.RegistrationActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class is used to get or set the data to server using Http Post method.
 */
public class CallWebService extends AsyncTask<String, String, String> {

	private Fragment fragment;
	private Context context;
	private ProgressDialog dialog;
	private DemoSingleton singleton;
	private String stringEntity;
	private FunctionClass functionClass;

	public CallWebService() {
	}

	/**
	 * The context must be an Activity, because FunctionClass is built with a cast to Activity.
	 * Results are routed by the context's class in onPostExecute.
	 */
	public CallWebService(Context context, String stringEntity) {
		this.context = context;
		this.stringEntity = stringEntity;
		singleton = DemoSingleton.getSingletonInstance();
		functionClass = new FunctionClass((Activity) this.context);
	}

	/**
	 * A non-null fragment takes precedence over the context when the result is delivered.
	 */
	public CallWebService(
			Fragment fragment, Context context,
			String stringEntity) {
		this.fragment = fragment;
		this.context = context;
		this.stringEntity = stringEntity;
		singleton = DemoSingleton.getSingletonInstance();
		functionClass = new FunctionClass((Activity) this.context);
	}

	/**
	 * Shows the progress dialog before the request starts.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		
		dialog.setMessage("Loading...");
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Posts to each url and returns the last response as a string.
	 */
	@Override
	protected String doInBackground(String... urls) {
		// The response stays "" when every URL is skipped for lack of a connection. With several
		// URLs, only the last response is kept.
		String response = "";
		try {
			for (String url : urls) {
				if (singleton.isConnectingToInternet(context))
					response = getResponse(url);
				else
					functionClass.ShowLongToast(context.getResources()
							.getString(R.string.no_internet_connection));
			}
		} catch (Exception e) {
			// The dialog is also dismissed here when an exception escapes the loop; the result is
			// then "".
			dialog.dismiss();
			response = "";
		}
		return response;
	}

	/**
	 * Passes the result to the calling fragment or activity
	 */
	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		// Only the EditProfile and MyTask fragments receive results. For any other fragment or
		// unlisted context the result is dropped. ForgotPassword receives it through putValue
		// instead of putResultValues.
		if (fragment != null) {
			if (fragment instanceof EditProfile)
				((EditProfile) fragment).putResultValues(result);
			else if (fragment instanceof MyTask) 
				((MyTask) fragment).putResultValues(result);
		} else if (context instanceof RegistrationActivity)
			((RegistrationActivity) context).putResultValues(result);
		else if (context instanceof LoginActivity)
			((LoginActivity) context).putResultValues(result);
		else if (context instanceof CategoryTab)
			((CategoryTab) context).putResultValues(result);
		else if (context instanceof LocationTab)
			((LocationTab) context).putResultValues(result);
		else if (context instanceof ReportTab)
			((ReportTab) context).putResultValues(result);
		else if (context instanceof Segnalazioni)
			((Segnalazioni) context).putResultValues(result);
		else if (context instanceof ReportsDetail)
			((ReportsDetail) context).putResultValues(result);
		else if (context instanceof MyTaskDetail)
			((MyTaskDetail) context).putResultValues(result);
		else if (context instanceof MunicipalityAlert)
			((MunicipalityAlert) context).putResultValues(result);
		else if (context instanceof AllComplaints)
			((AllComplaints) context).putResultValues(result);
		else if (context instanceof ForgotPassword)
			((ForgotPassword) context).putValue(result);
	}

	/**
	 * Posts the JSON body to the url and returns the response body, or an
	 * empty string on failure.
	 */
	public String getResponse(String url) {
		String response = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// The body is sent as UTF-8 JSON. The header below marks it as such.
			StringEntity sEntity = new StringEntity(stringEntity, "UTF-8");
			httppost.setEntity(sEntity);
			httppost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();
			
			InputStream is = entity.getContent();
			response = convertStreamToString(is);
			Log.e("response", "" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" when any step above throws, so callers never get null from here.
		return response;

	}

	/**
	 * Convert the stream to string to get the response form the server
	 */
	private String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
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
				// readLine() strips line breaks, so lines are joined without separators: "a\nb"
				// becomes "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed whether or not reading succeeded.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
