package com.android.norronor.alerts;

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

/**
 * This class provide feature for displaying all alerts that have been raised by 
 * the municipality.
 */
public class MunicipalityAlert extends Activity implements AdapterView.OnItemClickListener {

	//listview is used to show all alerts
	private ListView myTaskListViewCategory;
	/**
	 * Created only once a non-empty alert list has arrived.
	 */
	private AlertListAdapter adapter;
	
	private TextView myTaskTextViewTopBar;
    private RelativeLayout myTaskRelativeLayoutTopBar;
    
	private DemoSingleton singleton;
	private SharedPreferences settings;
	private WebService webService;
	
    private Typeface typeface;
    
    private ArrayList<AlertModel> alertModels;
    private FunctionClass functionClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(this);        
        functionClass.hideBar();
		
        singleton = DemoSingleton.getSingletonInstance();
        webService = new WebService();
        
        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        setContentView(R.layout.activity_my_task);
        
        initialization();
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The request body is {"email": ...}, using an empty string when no email is saved.
        JSONObject json = new JSONObject();
		try {
			json.put("email", settings.getString("email", ""));
			// Without a connection no request is sent and the list stays empty.
			if(singleton.isConnectingToInternet(this))
			{
				callWebService(json.toString(), webService.getWebServiceAlertList());
			}
			else
			{
				functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method used for initializing all views.
	 */
	private void initialization() 
	{
		myTaskTextViewTopBar = (TextView)findViewById(R.id.myTaskTextViewTopBar);
		myTaskTextViewTopBar.setText(getResources().getString(R.string.alert_top_title));
		myTaskTextViewTopBar.setTypeface(typeface);
		
		myTaskListViewCategory = (ListView)findViewById(R.id.myTaskListViewCategory);
        myTaskListViewCategory.setOnItemClickListener(this);
		
		myTaskRelativeLayoutTopBar = (RelativeLayout)findViewById(R.id.myTaskRelativeLayoutTopBar);
        myTaskRelativeLayoutTopBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		singleton.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	
	/**
	 * This method invoke when user want to fetch records from the webservice it takes 
	 * 2 parameters. As first parameter it pass jsonobject in string form and as second 
	 * parameter it passes webservice URL.
	 */
	@SuppressLint("InlinedApi")
	private void callWebService(String jsonInStringRepresentation, String webServiceName) 
	{
		//Passing jsonobject string with webservice url to the asynctask.
		CallWebService callWebService = new CallWebService(this, jsonInStringRepresentation);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{       
			// The thread pool keeps this request from queuing behind other serial AsyncTasks.
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webServiceName);  
		}
		else 
		{  
			callWebService.execute(webServiceName);  
		} 
	}

	/**
	 * This method get result from the webservice. Basically result will be in json
	 * format.
	 * @param result from webservice in string format
	 */
	public void putResultValues(String result) 
	{
		Log.i("MunicipalityAlert", result);
		if(!result.trim().equals(""))
		{
			Gson gson = new Gson(); 
	    	// Gson throws JsonSyntaxException on malformed JSON.
	    	AlertModelCollection collection = gson.fromJson(result, AlertModelCollection.class);
	    	alertModels = collection.getAlertModels();
	    	if(alertModels!=null)
	    	{
	    		if(alertModels.size()>0)
	    		{
	    			//Sort alerts by id, newest first
	    			Collections.sort(alertModels, new Comparator<AlertModel>() {
	    		        @Override
	    		        public int compare(AlertModel alert1, AlertModel alert2) {
	    		            // Numeric, newest (largest id) first. For example, ids "9", "12", "3"
	    		            // sort as 12, 9, 3, while string order would give 9, 3, 12. A
	    		            // non-numeric id throws NumberFormatException.
	    		            return (Integer.parseInt(alert1.getAlertID()) > Integer.parseInt(alert2.getAlertID()) ? -1 : (Integer.parseInt(alert1.getAlertID()) < Integer.parseInt(alert2.getAlertID()) ? 1 : 0));
	    		        }
	    		    });
	    			// The adapter is built after sorting, so its row positions follow the sorted
	    			// order.
	    			adapter = new AlertListAdapter(this,alertModels);
	    			myTaskListViewCategory.setAdapter(adapter);
	    		}
	    		else
	    		{
	    			functionClass.ShowLongToast(getResources().getString(R.string.no_record));
	    		}
	    	}
	    	else
			{
				functionClass.ShowLongToast(getResources().getString(R.string.no_record));
			}
		}
	}

	/**
	 * This method provides list item click for the alert list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen downloads the full image, so opening it requires a connection.
		if(singleton.isConnectingToInternet(this))
        {
	        AlertModel model = (AlertModel)myTaskListViewCategory.getItemAtPosition(position);
	        Log.i("Alert Id",model.getAlertID());
	        //Call activity to get specific alert's details in detail format.
	        Intent intent = new Intent(MunicipalityAlert.this, MunicipalityAlertDetail.class);
	        // The whole model is sent serialized. The detail screen reads it back under the same
	        // "alertModel" key.
	        intent.putExtra("alertModel", model);
	        startActivity(intent);
        }
        else
        {	
        	functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
        }
	}
}
