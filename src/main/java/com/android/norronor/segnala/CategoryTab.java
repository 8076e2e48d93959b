/*
 * Shows a two-level picker of report categories loaded from a web service and leads the user on to
 * the Segnala screen. On start it requests the top-level categories. Tapping a category stores its
 * name and ID in the default shared preferences and requests that category's sub-categories.
 * Tapping a sub-category stores its name and ID, then asks whether to turn on geo service before
 * opening Segnala. putResultValues tells the two reply kinds apart by text content and fills the
 * same ListView with either list, so onItemClick decides what a tap means from the runtime type of
 * the tapped row.
 */
package com.android.norronor.segnala;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryTab extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	// variable
	private WebService webService;
	private FunctionClass functionClass;
	private DemoSingleton singleton;
	// control variable
	private ArrayList<CategoryItem> categoryItems;
	/**
	 * Both lists share one ListView; the adapter set last decides which of them is on screen.
	 */
	private ArrayList<SubCategoryItem> subCategoryItems;
	/**
	 * Set only when a category is tapped, so it names the category whose sub-categories are
	 * listed; it is passed to Segnala as the "categoryName" extra.
	 */
	private String categoryName;
	private Typeface face;
	// controls
	private TextView categoryTabTitle;
	private ListView categoryTabListViewCategory;
	private ImageView backArrow, imageViewLogout;
	/**
	 * The editor is fetched again from settings before each write rather than reused.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences settings;

	// Method for initiating the activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		functionClass = new FunctionClass(CategoryTab.this);
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		// Loaded before initialization, which applies it to the title.
		face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		setContentView(R.layout.activity_category_tab);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Must run after setContentView, because findViewById finds nothing before the layout is
		// set.
		initialization();

		if (singleton.isConnectingToInternet(CategoryTab.this)) {
			try {
				// The category request sends an empty entity; only the sub-category request
				// carries a JSON body.
				callWebService("", webService.getWebServiceCategory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			functionClass.ShowLongToast(getResources().getString(
					R.string.no_internet_connection));
		}
	}

	// method for initializing the variables
	private void initialization() {

		categoryTabTitle = (TextView) findViewById(R.id.categoryTabTextViewTopBar);
		categoryTabTitle.setTypeface(face);
		categoryTabTitle.setText(getResources().getString(
				R.string.segnala_top_title_text));
		categoryTabListViewCategory = (ListView) findViewById(R.id.categoryTabListViewCategory);
		categoryTabListViewCategory.setOnItemClickListener(CategoryTab.this);
		backArrow = (ImageView) findViewById(R.id.categoryTabImageViewBackArrow);
		// Hidden at top level and shown only once a category has been tapped.
		backArrow.setVisibility(View.GONE);
		backArrow.setOnClickListener(CategoryTab.this);
		imageViewLogout = (ImageView) findViewById(R.id.categoryTabImageViewLogout);
		imageViewLogout.setOnClickListener(CategoryTab.this);
	}

	// METHOD FOR CALLING WEB SERVICE
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void callWebService(String stringEntity, String webServiceUrl) {

		CallWebService callWebService = new CallWebService(CategoryTab.this,
				stringEntity);
		// From Honeycomb on, plain execute runs tasks one at a time on a single thread; the thread
		// pool executor lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					webServiceUrl);
		else
			callWebService.execute(webServiceUrl);
	}

	// Parsing the result into proper data
	public void putResultValues(String result) {

		// Connectivity is checked again when the reply arrives; if it is lost, the reply is
		// dropped and a toast is shown.
		if (singleton.isConnectingToInternet(CategoryTab.this)) {
			try {
				// A blank reply is ignored and the list stays as it was.
				if (!result.trim().equals("")) {
					Gson gson = new Gson();
					// The type is chosen by substring: a reply containing "subCategoryID"
					// anywhere, even inside a text value, is parsed as sub-categories, and any
					// other reply as categories.
					if (result.contains("subCategoryID")) {
						SubCategoryItemCollection subCategoryItemCollection = gson
								.fromJson(result,
										SubCategoryItemCollection.class);
						if (subCategoryItemCollection.isSuccess()) {
							subCategoryItems = subCategoryItemCollection
									.getSubCategoryItems();
							// An empty list keeps the previous adapter, so the earlier rows stay
							// on screen.
							if (subCategoryItems.size() > 0) {
								categoryTabListViewCategory
										.setAdapter(new CategoryListAdapter(
												CategoryTab.this,
												subCategoryItems));
							}
						} else {
							functionClass.ShowLongToast("Something wrong with parsing");
							// After a failed sub-category reply the title goes back to the
							// top-level text.
							categoryTabTitle.setText(getResources().getString(
									R.string.segnala_top_title_text));
						}

					} else {
						CategoryItemCollection categoryItemCollection = gson
								.fromJson(result, CategoryItemCollection.class);
						if (categoryItemCollection.isSuccess()) {
							categoryItems = categoryItemCollection
									.getCategoryItems();
							if (categoryItems.size() > 0) {
								categoryTabListViewCategory
										.setAdapter(new CategoryListAdapter(
												CategoryTab.this,
												categoryItems));
							}
						} else {
							functionClass
									.ShowLongToast("Something wrong with parsing");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			functionClass.ShowLongToast(getResources().getString(
					R.string.no_internet_connection));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter's item at this position is either a CategoryItem or a SubCategoryItem,
		// depending on which reply filled the list.
		Object object = categoryTabListViewCategory.getItemAtPosition(position);
		if (object instanceof CategoryItem) {
			CategoryItem categoryItem = (CategoryItem) object;
			getSubCategory(categoryItem);
		} else if (object instanceof SubCategoryItem) {
			if (singleton.isConnectingToInternet(CategoryTab.this)) {
				SubCategoryItem subCategoryItem = (SubCategoryItem) object;
				// The sub-category name and ID are stored before the dialog opens, so they are
				// saved whichever button is chosen.
				editor = settings.edit();
				editor.putString("subCategoryName",
						subCategoryItem.getSubCategoryName());
				editor.putString("subCategoryID",
						String.valueOf(subCategoryItem.getSubCategoryID()));
				editor.commit();
				dialogForGeoServiceConfirmation();
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
		}

	}

	// Dialog for confirmation of GeoService
	private void dialogForGeoServiceConfirmation() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(CategoryTab.this)
				.create();
		// Window features must be requested before the dialog is shown.
		mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlertDialog.setMessage(getResources().getString(
				R.string.location_tab_confirm_geoservice));
		// One intent serves both buttons; they differ only in the "geoservice" flag they store.
		final Intent i = new Intent(CategoryTab.this, Segnala.class);
		i.putExtra("categoryName", categoryName);
		mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.logout_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						editor = settings.edit();
						editor.putBoolean("geoservice", true);
						editor.commit();
						startActivity(i);
						// Finishing removes this picker from the back stack once Segnala opens.
						finish();
					}
				});
		mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.logout_dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						editor = settings.edit();
						editor.putBoolean("geoservice", false);
						editor.commit();
						startActivity(i);
						finish();
					}
				});
		mAlertDialog.show();
	}

	// through this method i am going to fetch the subcategories when touch on
	// any of the category item
	private void getSubCategory(CategoryItem categoryItem) {

		try {
			// The category is stored, the title changed and the back arrow shown before the
			// request, so they already show the new category while the sub-categories load.
			categoryName = categoryItem.getCategoryName();
			// These locals shadow the settings and editor fields.
			SharedPreferences settings = PreferenceManager	.getDefaultSharedPreferences(CategoryTab.this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("categoryName", categoryName);
			editor.putString("categoryID", String.valueOf(categoryItem.getCategoryID()));
			editor.commit();
			categoryTabTitle.setText(categoryName);
			backArrow.setVisibility(View.VISIBLE);
			JSONObject jsonObject = new JSONObject();
			// For category ID 7 the body is {"categoryID":7}.
			jsonObject.put("categoryID", categoryItem.getCategoryID());
			String stringEntity = jsonObject.toString();
			if (singleton.isConnectingToInternet(CategoryTab.this)) {
				callWebService(stringEntity,webService.getWebServiceSubCategory());
			} 
			else {
				functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.categoryTabImageViewBackArrow:
			if (singleton.isConnectingToInternet(CategoryTab.this)) {
				try {
					callWebService("", webService.getWebServiceCategory());
					// The arrow and the title change as soon as the request starts, not when the
					// reply arrives.
					backArrow.setVisibility(View.GONE);
					categoryTabTitle.setText(getResources().getString(
							R.string.segnala_top_title_text));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;
		case R.id.categoryTabImageViewLogout:
			singleton.showLogoutDialog(CategoryTab.this);
			break;
		}
	}

	// method for logging out user
	public void logout() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		// Clears the category and sub-category keys this screen writes, plus the login details,
		// and marks the user logged out.
		editor.remove("email");
		editor.remove("userType");
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.putBoolean("login", false);
		editor.commit();

		// The static handler is null-checked before empty message 0 is sent through it.
		if (Segnalazioni.finisherhandler != null)
			Segnalazioni.finisherhandler.sendEmptyMessage(0);

		Intent i = new Intent(CategoryTab.this, LoginActivity.class);
		// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
		// finished.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
