package com.android.norronor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.norronor.mytask.MyTaskDetail;
import com.android.norronor.segnala.CategoryTab;
import com.android.norronor.segnala.ReportTab;
import com.android.norronor.segnalazioni.ReportsDetail;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.norronor.CityModel;
import com.norronor.HomeActivity;
import com.norronor.R;
import com.norronor.StateModel;

import java.util.ArrayList;

/**
 * The one instance the screens share: the connection check, the state and city lists, the logout
 * dialog and the memory cache of the list images.
 */
public class DemoSingleton {
	private static DemoSingleton singletonInstance;

	private ArrayList<StateModel> models = new ArrayList<StateModel>();
	private ArrayList<CityModel> cityModels;

	/**
	 * The list adapters' images, keyed by a screen prefix and the item's id. It holds up to an
	 * eighth of the memory the VM may use, counted in kilobytes.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static synchronized DemoSingleton getSingletonInstance() {
		if (singletonInstance == null) {
			singletonInstance = new DemoSingleton();
		}
		return singletonInstance;
	}

	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public ArrayList<StateModel> getModels() {
		return models;
	}

	public void setModels(ArrayList<StateModel> models) {
		this.models = models;
	}

	public void setCityModels(ArrayList<CityModel> cityModels) {
		this.cityModels = cityModels;
	}

	/**
	 * Asks for confirmation; OK calls the screen's own logout().
	 */
	public void showLogoutDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(activity.getResources().getString(R.string.logout_dialog_message))
				.setPositiveButton(activity.getResources().getString(R.string.logout_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (activity instanceof HomeActivity)
									((HomeActivity) activity).logout();
								else if (activity instanceof CategoryTab)
									((CategoryTab) activity).logout();
								else if (activity instanceof ReportTab)
									((ReportTab) activity).logout();
								else if (activity instanceof Segnalazioni)
									((Segnalazioni) activity).logout();
								else if (activity instanceof ReportsDetail)
									((ReportsDetail) activity).logout();
								else if (activity instanceof MyTaskDetail)
									((MyTaskDetail) activity).logout();
							}
						})
				.setNegativeButton(activity.getResources().getString(R.string.logout_dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * Drops the drawables' callbacks and the child views under the given root, so that a closed
	 * screen's bitmaps can be freed.
	 */
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
