/*
 * Shows a three-tab screen whose tabs each host their own activity (CategoryTab, LocationTab,
 * ReportTab), built from custom indicator views with a bold label and an "active" marker image.
 * onCreate builds the indicators through setupTab and createTabView, disables tapping on all
 * three, and then reads the launching Intent's extras to pick the open tab. It restyles the
 * indicators by hand so that only the open tab is highlighted. The typeface field must be loaded
 * before any tab is created, because createTabView reads it.
 */
package com.android.norronor.segnala;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.norronor.util.FunctionClass;
import com.norronor.R;

/* ****************************************************************************************************
 * Segnala Activity
 **************************************************************************************************** */
public class Segnala extends TabActivity implements TabHost.OnTabChangeListener {

	/*
	 * **********************************************************************
	 * all Classes Instances
	 * **********************************************************************
	 */
	private TabHost tabHost;
	private FunctionClass functionClass;
	private Typeface face;

	// **********************************************************************
	// onCreate
	// **********************************************************************
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and getTabHost, which need the Activity's
		// window.
		super.onCreate(savedInstanceState);

		functionClass = new FunctionClass(Segnala.this);
		functionClass.hideBar();

		// getTabHost below needs this layout, because TabActivity looks for a TabHost with the
		// platform id android:id/tabhost in the content view.
		setContentView(R.layout.activity_segnala);

		// create the TypefaceRoboto Objects
		// Bold
		face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		tabHost = getTabHost();

		// setup tabListner
		tabHost.setOnTabChangedListener(this);

		// Tab for Category
		Intent categoryIntent = new Intent().setClass(this, CategoryTab.class);
		// Tabs are added in call order, so Category is index 0, Location is 1 and Report is 2; the
		// index checks below depend on this order. Only this first tab starts with the highlight
		// colour and a visible marker.
		setupTab(new TextView(this), "Categoria", categoryIntent,
				getResources().getColorStateList(R.color.mainscreencelltextcolor), true);

		// Tab for Location
		Intent locationIntent = new Intent().setClass(this, LocationTab.class);
		setupTab(new TextView(this), "Luogo", locationIntent, getResources()
				.getColorStateList(R.color.tabunselectedtextcolor), false);

		// Tab for Report
		Intent reportIntent = new Intent().setClass(this, ReportTab.class);
		setupTab(new TextView(this), "Segnalazione", reportIntent,
				getResources().getColorStateList(R.color.tabunselectedtextcolor), false);

		// disable tabs
		tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
		tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);

		// The extras are tested in a fixed order: categoryName, then location, then report, and
		// the first non-null one wins. For example, an Intent carrying both categoryName and
		// report opens tab 1. Without extras, or with none of these keys, tab 0 stays open with
		// the styling from setupTab.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("categoryName") != null) {
				// A categoryName extra opens tab 1 and highlights it. The other two indicators are
				// dimmed and their markers hidden.
				tabHost.setCurrentTab(1);

				// Each indicator root is cast to a LinearLayout whose child 0 is the marker
				// ImageView and child 1 is the label TextView. If tabwidget_bg changes that order
				// or root type, these casts throw ClassCastException.
				LinearLayout locationLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
				ImageView imageViewCurrent = (ImageView) locationLayout.getChildAt(0);
				TextView textViewCurrent = (TextView) locationLayout.getChildAt(1);
				textViewCurrent.setTextColor(getResources().getColorStateList(R.color.mainscreencelltextcolor));
				imageViewCurrent.setVisibility(View.VISIBLE);

				LinearLayout categoryLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(0);
				ImageView imageViewCategory = (ImageView) categoryLayout.getChildAt(0);
				TextView textViewCategory = (TextView) categoryLayout.getChildAt(1);
				textViewCategory.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewCategory.setVisibility(View.GONE);

				LinearLayout locationlayoutNext = (LinearLayout) tabHost.getTabWidget().getChildAt(2);
				ImageView imageViewLocationNext = (ImageView) locationlayoutNext.getChildAt(0);
				TextView textViewLocationNext = (TextView) locationlayoutNext.getChildAt(1);
				textViewLocationNext.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewLocationNext.setVisibility(View.GONE);

			} else if (getIntent().getExtras().getString("location") != null) {// locationIntent
				// A location extra opens tab 0. Whatever the variable names say, index 0 is the
				// one highlighted in this branch, and indices 1 and 2 are dimmed.
				tabHost.setCurrentTab(0);

				LinearLayout locationLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(0);
				ImageView imageViewCurrent = (ImageView) locationLayout.getChildAt(0);
				TextView textViewCurrent = (TextView) locationLayout.getChildAt(1);
				textViewCurrent.setTextColor(getResources().getColorStateList(R.color.mainscreencelltextcolor));
				imageViewCurrent.setVisibility(View.VISIBLE);

				LinearLayout categoryLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
				ImageView imageViewCategory = (ImageView) categoryLayout.getChildAt(0);
				TextView textViewCategory = (TextView) categoryLayout.getChildAt(1);
				textViewCategory.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewCategory.setVisibility(View.GONE);

				LinearLayout locationlayoutNext = (LinearLayout) tabHost.getTabWidget().getChildAt(2);
				ImageView imageViewLocationNext = (ImageView) locationlayoutNext.getChildAt(0);
				TextView textViewLocationNext = (TextView) locationlayoutNext.getChildAt(1);
				textViewLocationNext.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewLocationNext.setVisibility(View.GONE);
			} else if (getIntent().getExtras().getString("report") != null) {// Report
				// A report extra opens tab 2 and highlights it, with indices 0 and 1 dimmed. In
				// every branch exactly one indicator gets the highlight colour and a visible
				// marker.
				tabHost.setCurrentTab(2);

				LinearLayout locationLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(2);
				ImageView imageViewCurrent = (ImageView) locationLayout.getChildAt(0);
				TextView textViewCurrent = (TextView) locationLayout.getChildAt(1);
				textViewCurrent.setTextColor(getResources().getColorStateList(R.color.mainscreencelltextcolor));
				imageViewCurrent.setVisibility(View.VISIBLE);

				LinearLayout categoryLayout = (LinearLayout) tabHost.getTabWidget().getChildAt(0);
				ImageView imageViewCategory = (ImageView) categoryLayout.getChildAt(0);
				TextView textViewCategory = (TextView) categoryLayout.getChildAt(1);
				textViewCategory.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewCategory.setVisibility(View.GONE);

				LinearLayout locationlayoutNext = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
				ImageView imageViewLocationNext = (ImageView) locationlayoutNext.getChildAt(0);
				TextView textViewLocationNext = (TextView) locationlayoutNext.getChildAt(1);
				textViewLocationNext.setTextColor(getResources().getColorStateList(R.color.tabunselectedtextcolor));
				imageViewLocationNext.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The tag string is used twice: as the TabSpec tag, which onTabChanged would receive as tabId,
	 * and as the visible label. Because the content is an Intent, each tab runs its own activity
	 * inside this host.
	 */
	private void setupTab(final View view, final String tag, Intent intent, ColorStateList color, boolean visibility) {
		View tabview = createTabView(tabHost.getContext(), tag, color, visibility);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);

		tabHost.addTab(tabSpec);
	}

	@SuppressLint("InflateParams")
	private View createTabView(final Context context, final String txt, ColorStateList color, boolean visibility) {

		// The view is inflated with a null parent because TabSpec.setIndicator attaches the
		// indicator to the TabWidget later.
		View view = LayoutInflater.from(context).inflate(R.layout.tabwidget_bg, null);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setTextColor(color);
		tv.setText(txt);
		// face is assigned in onCreate before the first setupTab call. Creating a tab before that
		// would pass a null typeface, and the label would fall back to the default font.
		tv.setTypeface(face);

		ImageView imageView = (ImageView) view.findViewById(R.id.tabsActiveImage);
		// GONE rather than INVISIBLE, so an inactive tab's marker takes no space in the indicator.
		if (visibility == true) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * This listener is registered in onCreate, but its body is empty, so indicator colours and
	 * markers are changed only during onCreate.
	 */
	@Override
	public void onTabChanged(String tabId) {

	}
}
