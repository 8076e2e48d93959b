package com.android.norronor.async;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.android.norronor.util.DemoSingleton;
import com.norronor.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class is used to load an image from a url into an ImageView
 */
public class BitmapDrawableFromUrl extends AsyncTask<String, Void, Drawable> {

	private Drawable drawable;
	private ImageView imageView;
	private Context context;
	private DemoSingleton singleton;

	/**
	 * Keeps the target view and the context used for resources.
	 * 
	 * @param imageView
	 * @param context
	 */
	public BitmapDrawableFromUrl(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
		singleton = DemoSingleton.getSingletonInstance();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	 
	}

	/**
	 * Loads a drawable for each url and returns the last one.
	 */
	@Override
	protected Drawable doInBackground(String... urls) {
		// With several URLs each one is downloaded, but only the last drawable is kept and
		// returned.
		for (String url : urls) {
			drawable = loadImageFromWebOperations(url);
		}
		return drawable;
	}

	/**
	 * Set the loaded drawable to the ImageView
	 */
	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		// Sets the field, which holds the same drawable that doInBackground returned as result.
		imageView.setImageDrawable(drawable);
		 
		System.gc();

	}

	/**
	 * Downloads the image; falls back to the placeholder drawable when
	 * offline or on failure.
	 */
	private Drawable loadImageFromWebOperations(String url) {
		Drawable drawable;
		if (singleton.isConnectingToInternet(context)) {
			try {
				Log.i("image start time", String.valueOf(System.currentTimeMillis()));
				// Only spaces are escaped; every other character in the URL is sent as it stands.
				url = url.replaceAll(" ", "%20");
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient
						.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffers the whole response body in memory before decoding it.
				BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
				drawable = Drawable.createFromStream(bufferedEntity.getContent(), "");
				Log.i("image end time", String.valueOf(System.currentTimeMillis()));
				if (drawable == null)
					drawable = context.getResources().getDrawable(R.drawable.nophoto);
			} catch (Exception e) {
				drawable = context.getResources().getDrawable(R.drawable.nophoto);
			}
		} else {
			drawable = context.getResources().getDrawable(R.drawable.nophoto);
		}
		return drawable;
	}
}
