/*
 * Shows a single alert chosen in the alert list. onCreate reads the AlertModel from the
 * "alertModel" extra, fills the title, date and description views, then starts a background
 * download of the alert's full-size image into the image view. The close button ends the activity,
 * and onDestroy passes the layout root to the shared singleton before asking for a garbage
 * collection.
 */
package com.android.norronor.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norronor.async.BitmapDrawableFromUrl;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.R;

/**
 * This class provide feature for displaying the details of a single alert 
 * raised by the municipality.
 */
public class MunicipalityAlertDetail extends Activity implements View.OnClickListener	{

	private TextView alertDetailTextViewTopBar, alertDetailTextViewAlertTitle, alertDetailTextViewCreatedDate, 
	alertDetailTextViewDesription;
	private ImageView alertDetailImageViewAlertImage;
	private Button alertDetailButtonClose;
	
	private DemoSingleton singleton;
	private WebService service;
	
	private String imagePath;
	private Typeface typeface;
	
	private AlertModel model;
	private FunctionClass functionClass;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		functionClass = new FunctionClass(this);        
        functionClass.hideBar();
		
		singleton = DemoSingleton.getSingletonInstance();
        service = new WebService();
        
        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
		setContentView(R.layout.activity_alert_detail);
		initialization();
		
		if(getIntent().getExtras()!=null)
		{
			// MunicipalityAlert.onItemClick stores the selected model under this same key, so the
			// name must match on both sides.
			model = (AlertModel)getIntent().getSerializableExtra("alertModel");
			alertDetailTextViewTopBar.setText(getResources().getString(R.string.alert_top_title));
			alertDetailTextViewAlertTitle.setText(model.getAlertTitle());
			alertDetailTextViewCreatedDate.setText(model.getCreatedDate());
			alertDetailTextViewDesription.setText(model.getAlertDescription());
			
			// The detail view joins the full-size alertImage to the same path prefix, whereas the
			// list rows use the thumbnail name.
			imagePath = service.getComplaintImagePath();
			imagePath = imagePath + model.getAlertImage();
			
			Log.i("Alert Image",imagePath);
			// From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread
			// pool executor lets this download run beside other tasks. Older versions already run
			// tasks in parallel with execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{     		
				BitmapDrawableFromUrl bitmapDrawableFromUrl = new BitmapDrawableFromUrl(alertDetailImageViewAlertImage, this);
				bitmapDrawableFromUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
			}  
			else 
			{  
				BitmapDrawableFromUrl bitmapDrawableFromUrl = new BitmapDrawableFromUrl(alertDetailImageViewAlertImage, this);
				bitmapDrawableFromUrl.execute(imagePath);
			}
		}
	}

	/**
	 * Looks up the views and gives the text views the bold typeface. It has to run after
	 * setContentView, because findViewById only searches the inflated layout. It also has to run
	 * before the model is applied, since onCreate writes to these fields.
	 */
	private void initialization() 
	{
		alertDetailTextViewTopBar = (TextView)findViewById(R.id.alertDetailTextViewTopBar);
		alertDetailTextViewAlertTitle = (TextView)findViewById(R.id.alertDetailTextViewAlertTitle);
		alertDetailTextViewCreatedDate = (TextView)findViewById(R.id.alertDetailTextViewCreatedDate);
		alertDetailTextViewDesription = (TextView)findViewById(R.id.alertDetailTextViewDesription);
		
		alertDetailTextViewTopBar.setTypeface(typeface);
		alertDetailTextViewAlertTitle.setTypeface(typeface);
		alertDetailTextViewCreatedDate.setTypeface(typeface);
		alertDetailTextViewDesription.setTypeface(typeface);
		
		alertDetailImageViewAlertImage = (ImageView)findViewById(R.id.alertDetailImageViewAlertImage);
		alertDetailButtonClose = (Button)findViewById(R.id.alertDetailButtonClose);
		alertDetailButtonClose.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the root view of this layout to the shared singleton's unbindDrawables before a
		// garbage collection is requested.
		singleton.unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	@Override
	public void onClick(View view) 
	{
		// Only the close button is registered with this listener, so any other id reaches the
		// default branch and is ignored.
		switch (view.getId()) 
        {
	        case R.id.alertDetailButtonClose:
	        	finish();
	            break;
	        default:
	            break;
        }
	}
}
