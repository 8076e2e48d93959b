/*
 * Supplies the report list's rows from an ArrayList of ReportsItem, showing each item's
 * subcategory name and status with a bold font and a subcategory icon. For each row, getView first
 * looks up the icon in the singleton's memory cache under a key built from the complaint id. If it
 * is not there, getView uses the adapter's own per-position drawables array, and if that slot is
 * also empty it starts the inner BitmapDrawableFromUrl task. The task downloads the icon, caches
 * it under the same key, and fills the array slot on the UI thread. Every failure path, and the
 * offline case, caches and shows the nophoto drawable instead.
 */
package com.android.norronor.segnalazioni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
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
 * This Adapter is for ReportsList ListView
 */
public class ReportsListAdapter extends BaseAdapter {

	//all instances
	private WebService webService;
	private Typeface typeface;
	private Context context;
	private ArrayList<ReportsItem> listData;
	private LayoutInflater layoutInflater;
	private Drawable[] drawables;
	private DemoSingleton singleton;

	/**
	 * Constructor 
	 * @param context
	 * @param listData
	 */
	public ReportsListAdapter(Context context, ArrayList<ReportsItem> listData) {
		
		//creating the instance
		this.context = context;
		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(context);
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		// The array is sized once from the list here, so the list must not grow while this adapter
		// uses it; a position at or past the original size would index outside the array.
		this.drawables = new Drawable[listData.size()];
		this.webService = new WebService();
		this.singleton = DemoSingleton.getSingletonInstance();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint({"InlinedApi", "ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and any recycled convertView is ignored, so each row
		// gets its own views and holder.
		convertView = layoutInflater.inflate(R.layout.reports_list_item, null);

		ViewHolder holder=new ViewHolder();
		holder.reportTitle=(TextView)convertView.findViewById(R.id.reportsTextViewReportTitle);
		holder.reportStatus=(TextView)convertView.findViewById(R.id.reportsTextViewReportStatus);
		holder.reportImage=(ImageView)convertView.findViewById(R.id.reportsListItemImage);
		holder.forwardImage=(ImageView)convertView.findViewById(R.id.reportsImageViewArrow);
		holder.progressBar=(ProgressBar)convertView.findViewById(R.id.reportsListItemProgressBar);
		
		convertView.setTag(holder);

	
		holder.reportTitle.setText(this.listData.get(position).getSubCategoryName());
		holder.reportTitle.setTypeface(typeface);
		
		holder.reportStatus.setText(this.listData.get(position).getComplainStatus());
		holder.reportStatus.setTypeface(typeface);

		
		// The icon URL is the subcategory image path with the item's icon name appended directly.
		String catIcon =webService.getSubCategoryImagePath();
		catIcon=catIcon+listData.get(position).getSubCategoryIcon();
		Log.i("Complaint Image", catIcon);
		
		// The cache key depends on the host screen; for example, complaint id 7 gives
		// "complaint_7" under Segnalazioni and "mytask_7" under HomeActivity. Any other context
		// leaves the key as "" for every row.
		String subCatid="";
		if(context instanceof Segnalazioni)
        {
        	subCatid="complaint_"+listData.get(position).getComplaintID();
		}
        else if(context instanceof HomeActivity)
        {
        	subCatid="mytask_"+listData.get(position).getComplaintID();
		}
		
		Bitmap bitmap=singleton.getBitmapFromMemCache(subCatid);

		// checking for is bitmap in Memory
		if(bitmap!=null)
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.reportImage.setVisibility(View.VISIBLE);
			holder.reportImage.setImageBitmap(bitmap);
		}
		else
		{
			// A null slot means no download has finished for this position in this adapter, so a
			// new task is started; otherwise the stored drawable is reused without a network call.
			if(drawables[position] == null)
			{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					new BitmapDrawableFromUrl(holder.reportImage, position, holder.progressBar, subCatid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catIcon);
				}
				else
				{
					new BitmapDrawableFromUrl(holder.reportImage, position, holder.progressBar, subCatid).execute(catIcon);
				}
			}
			else
			{
				holder.progressBar.setVisibility(View.GONE);
				holder.reportImage.setVisibility(View.VISIBLE);
				holder.reportImage.setImageDrawable(drawables[position]);
			}
		}
		return convertView;
	}

	/**
	 * this class is used to get image in Background
	 */
	class BitmapDrawableFromUrl extends AsyncTask<String, Void, Void> {

		/**
		 * As a non-static inner class, the task reads the adapter's context, singleton and
		 * drawables array directly.
		 */
		private ImageView imageView;
		private Drawable drawable, d;
		private int position;
		private ProgressBar progressBar;
		private String subCatIds;

		public BitmapDrawableFromUrl(ImageView imageView, int position, ProgressBar progressBar, String subCatIds) {
			this.imageView = imageView;
			this.position = position;
			this.progressBar = progressBar;
			this.subCatIds = subCatIds;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, swapping the icon for the spinner until
			// onPostExecute swaps them back.
			super.onPreExecute();

			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			// Each URL overwrites drawable, so when several URLs are passed only the last one's
			// image is kept.
			for (String url : params) {

				drawable = loadImageFromWebOperations(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the views and drawables[position] are updated there, never
			// from the background thread.
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(drawable);
			drawables[position] = drawable;
		}

		/**
		 * This method is used to get the image from url
		 * 
		 * @param urlImage
		 * @return drawable
		 */
		private Drawable loadImageFromWebOperations(String urlImage) {
			// checking the iternet
			if (singleton.isConnectingToInternet(context)) {
				try {

					// Spaces are encoded as %20 because HttpGet parses the string as a URI and
					// would reject a raw space with an exception.
					urlImage = urlImage.replaceAll(" ", "%20");
					HttpGet httpRequest = new HttpGet(urlImage);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					// The body is buffered, so the client's connection can be closed now.
					httpclient.getConnectionManager().shutdown();
					InputStream input = bufferedHttpEntity.getContent();
					// createFromStream returns null when the bytes cannot be decoded, which leads
					// to the nophoto branch.
					d = Drawable.createFromStream(input, "");
					if (d != null) {
						// The cast expects createFromStream to return a BitmapDrawable. Any other
						// kind would throw ClassCastException, which the generic catch turns into
						// the placeholder.
						singleton.addBitmapToMemoryCache(subCatIds, ((BitmapDrawable) d).getBitmap());
						return d;
					} else {
						singleton.addBitmapToMemoryCache(
								subCatIds,
								((BitmapDrawable) context.getResources().getDrawable(R.drawable.nophoto))
										.getBitmap());
						return context.getResources().getDrawable(R.drawable.nophoto);
					}
				} catch (OutOfMemoryError e) {
					// Running out of memory while decoding is caught here, too; the placeholder is
					// cached under the key so later rows with the same key read it from memory.
					System.gc();
					singleton.addBitmapToMemoryCache(subCatIds, ((BitmapDrawable)
							context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
					return context.getResources().getDrawable(R.drawable.nophoto);
				} catch (Exception e) {
					singleton.addBitmapToMemoryCache(subCatIds, ((BitmapDrawable)context.getResources()
							.getDrawable(R.drawable.nophoto)).getBitmap());
					return context.getResources().getDrawable(R.drawable.nophoto);
				}

			} else {
				// When there is no connection, the placeholder is cached and returned without any
				// request being made.
				singleton.addBitmapToMemoryCache(subCatIds,
						((BitmapDrawable) context.getResources().getDrawable(R.drawable.nophoto)).getBitmap());
				return context.getResources().getDrawable(R.drawable.nophoto);
			}
		}
	}
	
	/**
	 * View Holder This Static class used for best performance in the Listview
	 */
	static class ViewHolder
	{
		/**
		 * The holder is stored as the row's tag and keeps the row's views found by id in getView.
		 */
		TextView reportTitle;
		TextView reportStatus;
		ImageView reportImage;
		ImageView forwardImage;
		ProgressBar progressBar;
	}
}
