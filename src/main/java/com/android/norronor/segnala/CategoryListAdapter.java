/*
 * Adapts a list of categories or subcategories to rows that show a name, an icon fetched over
 * HTTP, and a progress bar while the icon loads. getView looks for the icon first in the
 * DemoSingleton bitmap memory cache, then in this adapter's per-position drawables array, and only
 * then starts a BitmapDrawableFromUrl task. That task downloads and decodes the image off the UI
 * thread and caches a bitmap under the row's key. It then shows the result and stores it in
 * drawables. Failed or offline loads use the nophoto resource, cached under the same key.
 */
package com.android.norronor.segnala;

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

public class CategoryListAdapter extends BaseAdapter {
	private ArrayList listData;
	private LayoutInflater layoutInflater;
	private Context context;
	private Typeface typeface;

	private WebService webService;

	/**
	 * Holds one slot per list item present at construction, indexed by position. A finished
	 * download fills a slot, and getView reuses it when the cache has no bitmap for that key.
	 */
	private Drawable[] drawables;

	private DemoSingleton singleton;

	public CategoryListAdapter(Context context, ArrayList listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Bold.ttf");

		drawables = new Drawable[listData.size()];

		webService = new WebService();

		singleton = DemoSingleton.getSingletonInstance();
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
		return position;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.category_tab_list_item,
				null);
		ViewHolder holder = new ViewHolder();
		holder.headlineView = (TextView) convertView
				.findViewById(R.id.categoryTabListItemName);
		holder.categoryImage = (ImageView) convertView
				.findViewById(R.id.categoryTabListItemImage);
		holder.forwardImage = (ImageView) convertView
				.findViewById(R.id.categoryTabListItemImageForward);
		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.categoryTabListItemProgressBar);
		convertView.setTag(holder);

		// The URL is the category image path with the icon name appended. The key is "category_"
		// plus the ID, so ID 7 gives "category_7". Subcategories use another prefix, so equal IDs
		// of the two kinds never share a cached bitmap.
		if (listData.get(position) instanceof CategoryItem) {
			holder.headlineView.setText(((CategoryItem) listData.get(position))
					.getCategoryName());

			Log.i("check",
					((CategoryItem) listData.get(position)).getCategoryName()
							+ "\n"
							+ ((CategoryItem) listData.get(position))
									.getCategoryIcon());

			String categoryImagePath = webService.getCategoryImagePath();
			categoryImagePath = categoryImagePath
					+ ((CategoryItem) listData.get(position)).getCategoryIcon();
			Log.i("categoryImagePath", categoryImagePath);

			String imageKey = "category_"
					+ ((CategoryItem) listData.get(position)).getCategoryID();
			Bitmap bitmap = singleton.getBitmapFromMemCache(imageKey);

			// A cache hit hides the progress bar at once. On a miss with an empty slot a download
			// starts, on the thread pool from Honeycomb on so several icons load in parallel.
			if (bitmap != null) {
				holder.progressBar.setVisibility(View.GONE);
				holder.categoryImage.setVisibility(View.VISIBLE);
				holder.categoryImage.setImageBitmap(bitmap);
			} else {
				if (drawables[position] == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						BitmapDrawableFromUrl task = new BitmapDrawableFromUrl(
								holder.categoryImage, position,
								holder.progressBar, imageKey);
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								categoryImagePath);
					} else
						new BitmapDrawableFromUrl(holder.categoryImage,
								position, holder.progressBar, imageKey)
								.execute(categoryImagePath);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.categoryImage.setVisibility(View.VISIBLE);
					holder.categoryImage.setImageDrawable(drawables[position]);
				}
			}

		} else if (listData.get(position) instanceof SubCategoryItem) {
			holder.headlineView
					.setText(((SubCategoryItem) listData.get(position))
							.getSubCategoryName());

			Log.i("check",
					((SubCategoryItem) listData.get(position))
							.getSubCategoryName()
							+ "\n"
							+ ((SubCategoryItem) listData.get(position))
									.getSubCategoryIcon());

			String subCategoryImagePath = webService.getSubCategoryImagePath();
			subCategoryImagePath = subCategoryImagePath
					+ ((SubCategoryItem) listData.get(position))
							.getSubCategoryIcon();
			Log.i("subCategoryImagePath", subCategoryImagePath);

			String imageKey = "subcategory_"
					+ ((SubCategoryItem) listData.get(position))
							.getSubCategoryID();
			Bitmap bitmap = singleton.getBitmapFromMemCache(imageKey);

			if (bitmap != null) {
				holder.progressBar.setVisibility(View.GONE);
				holder.categoryImage.setVisibility(View.VISIBLE);
				holder.categoryImage.setImageBitmap(bitmap);
			} else {
				if (drawables[position] == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						BitmapDrawableFromUrl task = new BitmapDrawableFromUrl(
								holder.categoryImage, position,
								holder.progressBar, imageKey);

						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								subCategoryImagePath);
					} else
						new BitmapDrawableFromUrl(holder.categoryImage,
								position, holder.progressBar, imageKey)
								.execute(subCategoryImagePath);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.categoryImage.setVisibility(View.VISIBLE);
					holder.categoryImage.setImageDrawable(drawables[position]);
				}
			}

		}

		// Items of neither kind still get the font but keep what the layout shows by default.
		holder.headlineView.setTypeface(typeface);
		return convertView;

	}

	static class ViewHolder {
		TextView headlineView;
		ImageView categoryImage;
		ImageView forwardImage;
		ProgressBar progressBar;
	}

	/**
	 * Each task writes its result into the views it was given and into drawables at its position.
	 */
	class BitmapDrawableFromUrl extends AsyncTask<String, Void, Void> {
		private ImageView imageView;
		private Drawable drawable;

		private int position;

		private DemoSingleton singleton;
		private ProgressBar progressBar;
		private String imageKey;

		public BitmapDrawableFromUrl(ImageView imageView, int position,
				ProgressBar progressBar, String imageKey) {
			this.imageView = imageView;
			this.position = position;
			this.progressBar = progressBar;
			this.imageKey = imageKey;
		}

		/**
		 * Runs on the UI thread before doInBackground, so the singleton is ready for
		 * loadImageFromWebOperations. The icon stays hidden behind the spinner until
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			singleton = DemoSingleton.getSingletonInstance();

			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Only the last URL's drawable is kept. getView passes exactly one.
			for (String url : urls) {
				drawable = loadImageFromWebOperations(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(drawable);

			// Lets later getView calls for this position show the drawable without another
			// request.
			drawables[position] = drawable;
		}

		/**
		 * Returns the decoded drawable or the nophoto placeholder. Every path also puts a bitmap
		 * under imageKey in the memory cache, so a cached placeholder is served from the cache
		 * rather than requested again.
		 */
		private Drawable loadImageFromWebOperations(String url) {
			Drawable drawable = null;
			if (singleton.isConnectingToInternet(context)) {
				try {
					// Only spaces are escaped, so "red car.png" becomes "red%20car.png".
					url = url.replaceAll(" ", "%20");
					HttpGet httpRequest = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
							entity);
					// The body is buffered, so the client's connection can be closed now.
					httpclient.getConnectionManager().shutdown();
					InputStream inputStream = bufferedHttpEntity.getContent();
					drawable = Drawable.createFromStream(inputStream, "");
					// createFromStream returns null when the bytes cannot be decoded, which takes
					// the placeholder branch. A decoded image is cast to BitmapDrawable to get the
					// bitmap for the cache.
					if (drawable != null) {
						singleton.addBitmapToMemoryCache(imageKey,
								((BitmapDrawable) drawable).getBitmap());
					} else {
						singleton
								.addBitmapToMemoryCache(
										imageKey,
										((BitmapDrawable) context
												.getResources().getDrawable(
														R.drawable.nophoto))
												.getBitmap());
						drawable = context.getResources().getDrawable(
								R.drawable.nophoto);
					}
				} catch (Exception e) {
					// A network or decoding exception also falls back to the placeholder.
					singleton
							.addBitmapToMemoryCache(
									imageKey,
									((BitmapDrawable) context.getResources()
											.getDrawable(R.drawable.nophoto))
											.getBitmap());
					drawable = context.getResources().getDrawable(
							R.drawable.nophoto);
				}
			} else {
				// Offline, no request is attempted.
				singleton
						.addBitmapToMemoryCache(
								imageKey,
								((BitmapDrawable) context.getResources()
										.getDrawable(R.drawable.nophoto))
										.getBitmap());
				drawable = context.getResources().getDrawable(R.drawable.nophoto);
			}
			return drawable;
		}
	}

}
