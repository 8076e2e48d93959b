package com.android.norronor.alerts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.norronor.allcomplaints.AllComplaintModel;
import com.android.norronor.allcomplaints.AllComplaints;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.WebService;
import com.norronor.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class provide list adapter for displaying alerts or complaints fetched from the
 * webservice. Basically it provide following main information like image, title
 * with created date.
 */
public class AlertListAdapter extends BaseAdapter 
{
	//Initialization of variables
	private LayoutInflater layoutInflater;
	private ArrayList listData;
	private Typeface typeface;
	private Drawable[] drawables;
	private WebService webService;
	private Context context;
	private DemoSingleton singleton;
	
	/**
	 * Constructor of AlertListAdapter.
	 * @param aContext is used to set current class instance.
	 * @param alertModels contain details of alert like alert id, alert title, 
	 * 		  alert image.
	 */
	public AlertListAdapter(Context aContext,ArrayList alertModels)
	{
		this.context = aContext;
		listData = alertModels;
		layoutInflater = LayoutInflater.from(aContext);
		typeface = Typeface.createFromAsset(aContext.getAssets(), "fonts/Roboto-Bold.ttf");
		// The array is sized once from the list, so the list must not grow while this adapter is
		// in use, or drawables[position] goes out of range.
		drawables = new Drawable[listData.size()];
		webService = new WebService();
		singleton = DemoSingleton.getSingletonInstance();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int poistion) {
		return listData.get(poistion);
	}

	@Override
	public long getItemId(int poistion) {
		return poistion;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View parentView, ViewGroup aViewGroup) 
	{
		//Assigning reports_list_item.xml to the View instance
		View lisView = layoutInflater.inflate(R.layout.reports_list_item, null);
		// A new row is inflated on every call, so this holder always refers to this row's own
		// views.
		final ViewHolder holder = new ViewHolder();
		holder.reportTitle = (TextView)lisView.findViewById(R.id.reportsTextViewReportTitle);
		holder.reportStatus = (TextView)lisView.findViewById(R.id.reportsTextViewReportStatus);
		holder.reportImage = (ImageView)lisView.findViewById(R.id.reportsListItemImage);
		holder.forwardImage = (ImageView)lisView.findViewById(R.id.reportsImageViewArrow);
		holder.progressBar = (ProgressBar)lisView.findViewById(R.id.reportsListItemProgressBar);
		lisView.setTag(holder);
		
		String posterImagePath = "";
		String tag = "";
		//Check whether the adapter is used by the alert list
		if(context instanceof MunicipalityAlert)
		{
			//Assigning alert title to TextView and set typeface to it 
			holder.reportTitle.setText(((AlertModel)listData.get(position)).getAlertTitle());
			holder.reportTitle.setTypeface(typeface);
			
			//Assigning alert created date to TextView and set typeface to it
			holder.reportStatus.setText(((AlertModel)listData.get(position)).getCreatedDate());
			holder.reportStatus.setTypeface(typeface);
			
			//Building alert image's path from the webservice image path
			posterImagePath = webService.getComplaintImagePath();
			posterImagePath = posterImagePath + ((AlertModel)listData.get(position)).getAlertImageThumb();
			Log.i("Alert Image", posterImagePath);
			// The prefix keeps alert and complaint ids apart in the shared memory cache. For
			// example, id 7 gives "alert_7" here and "allComplaints_7" below.
			tag = "alert_" + ((AlertModel)listData.get(position)).getAlertID();
		}  
		else if(context instanceof AllComplaints)
		{
			//Assigning all-complaint title to TextView and set typeface to it 
			holder.reportTitle.setText(((AllComplaintModel)listData.get(position)).getSubCategoryName());
			holder.reportTitle.setTypeface(typeface);
			
			//Assigning all-complaint created date to TextView and set typeface to it
			holder.reportStatus.setText(((AllComplaintModel)listData.get(position)).getCreatedDate());
			holder.reportStatus.setTypeface(typeface);
			
			//Building all-complaint image's path from the webservice image path
			posterImagePath = webService.getComplaintImagePath();
			posterImagePath = posterImagePath + ((AllComplaintModel)listData.get(position)).getIssueImageThumb();
			Log.i("AllComplaint Image", posterImagePath);
			tag = "allComplaints_" + ((AllComplaintModel)listData.get(position)).getComplaintID();
		}
		
		// The shared memory cache is checked before the per-adapter array. The background task
		// writes the cache before onPostExecute fills drawables[position], so the cache can hit
		// first.
		Bitmap bitmap = singleton.getBitmapFromMemCache(tag);
		if (bitmap != null) 
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.reportImage.setVisibility(View.VISIBLE);
			holder.reportImage.setImageBitmap(bitmap);
		}  
		else if (drawables[position] == null) //Check whether the drawable for this row has already been loaded
		{
			//Set image's path which is to be fetched in the background
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{       
				new BitmapDrawableFromUrl(holder.reportImage,position, holder.progressBar, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, posterImagePath);  
			}  
			else 
			{  
				new BitmapDrawableFromUrl(holder.reportImage,position, holder.progressBar, tag).execute(posterImagePath);  
			} 
		} 
		else 
		{   
			holder.progressBar.setVisibility(View.GONE);
			holder.reportImage.setVisibility(View.VISIBLE);
			holder.reportImage.setImageDrawable(drawables[position]);
		}   
		
		//Returning view, so that list can show records
		return lisView;
	}

	//Holder for the views of a single list row.
	static class ViewHolder
	{
		TextView reportTitle,reportStatus;
		ImageView forwardImage,reportImage;
		ProgressBar progressBar;
	}

	/**
	 * This asyncTask is used to load bitmap images separately
	 */
	class BitmapDrawableFromUrl extends AsyncTask<String, Void, Void>
	{
		private ImageView imageView;  
		private Drawable drawable,d;  
		private int position;
		private ProgressBar progressBar;
		private String tag;
		
		public BitmapDrawableFromUrl(ImageView image, int position, ProgressBar progressBar, String tag)
		{  
			this.imageView = image;  
			this.position = position;
			this.progressBar = progressBar;
			this.tag = tag;
		}  
		
		@Override
		protected void onPreExecute() 
		{  
			super.onPreExecute();  
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}  

		@Override
		protected Void doInBackground(String... params) 
		{  
			// Only the last url's drawable is kept. Callers pass a single url.
			for (String url : params) 
			{ 
				drawable = loadImageFromWebOperations(url);  
			}  
			return null;  
		}  

		@Override
		protected void onPostExecute(Void result) 
		{     
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(drawable);
			drawables[position] = drawable;
		}

		/**
		 * Every path caches a bitmap under the tag, so a failed row shows the placeholder from the
		 * cache instead of being fetched again while cached.
		 */
		private Drawable loadImageFromWebOperations(String url){  
			if(singleton.isConnectingToInternet(context))
			{
				try
				{
					// HttpGet parses its argument as a URI, which rejects raw spaces. For example,
					// "a b.jpg" becomes "a%20b.jpg".
					String mImageUrl = url.replaceAll(" ", "%20");
					HttpGet httpRequest = new HttpGet(mImageUrl);

					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient
							.execute(httpRequest);

					HttpEntity entity = response.getEntity();
					// The whole response body is read into memory before decoding.
					BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
					// The body is buffered, so the client's connection can be closed now.
					httpclient.getConnectionManager().shutdown();
					InputStream input = b_entity.getContent();
					this.d = Drawable.createFromStream(input, "");
					if(this.d!=null)
					{
						// The cast assumes the decoded drawable is a BitmapDrawable.
						singleton.addBitmapToMemoryCache(tag, ((BitmapDrawable)d).getBitmap());
						return this.d;
					}
					else
					{
						singleton.addBitmapToMemoryCache(tag, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
						return context.getResources().getDrawable(R.drawable.nophoto);
					}
				}
				catch(OutOfMemoryError e)
				{
					// OutOfMemoryError is an Error, not an Exception, so the catch below would not
					// see it.
					System.gc();
					singleton.addBitmapToMemoryCache(tag, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
					return context.getResources().getDrawable(R.drawable.nophoto);
				}
				catch (Exception e) 
				{
					singleton.addBitmapToMemoryCache(tag, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
					return context.getResources().getDrawable(R.drawable.nophoto);
				}
			}
			else
			{
				singleton.addBitmapToMemoryCache(tag, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
				return context.getResources().getDrawable(R.drawable.nophoto);
			}
		}
	}
}
