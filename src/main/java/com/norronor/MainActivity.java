/*
 * Shows the home screen as a Fragment with four tappable panels, each opening its own activity
 * when the device is online and showing a long toast otherwise. Its dependencies come from the
 * four-argument constructor or, when the framework re-creates the fragment, are rebuilt in
 * onViewCreated before the views are wired. logout clears the stored login details, signals the
 * static finisher handlers and opens the login screen on top of a cleared task stack.
 */
package com.norronor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.norronor.alerts.MunicipalityAlert;
import com.android.norronor.allcomplaints.AllComplaints;
import com.android.norronor.segnala.Segnala;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;

/*
 * This page control user on Home Page
 */
public class MainActivity extends Fragment implements View.OnClickListener {

	/**
	 * Panels that act as the click targets; onClick tells them apart by view id.
	 */
	private LinearLayout linearLayoutSegnala, linearLayoutSegnalaZioni,
			linearLayoutAlerts, linearLayoutAllComplaints;

	/**
	 * Panel labels, each given the bold typeface and its text from string resources in
	 * initialization.
	 */
	private TextView mainTextViewSegnala, mainTextViewSegnalaZioni,
			mainTextViewAlerts, mainTextViewAllComplaints;

	/**
	 * Set in onViewCreated; logout edits it, so logout depends on the view having been created
	 * first.
	 */
	private SharedPreferences prefs;

	/**
	 * Doubles as the marker of how the fragment was built: null here means the no-argument
	 * constructor was used.
	 */
	private HomeActivity homeActivityInstance;

	private DemoSingleton singleton;

	private FunctionClass functionClass;

	private Typeface face;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; on that
	 * path onViewCreated takes singleton, functionClass, homeActivityInstance and face anew.
	 */
	public MainActivity() {

	}

	/*
	 * Intializing objects of FunctionClass, DemoSingleton
	 */
	public MainActivity(HomeActivity instance, DemoSingleton singleton,
			FunctionClass functionClass, Typeface face) {
		// With all four fields set here, the null check in onViewCreated is skipped and these
		// objects are used as given.
		this.homeActivityInstance = instance;
		this.singleton = singleton;
		this.functionClass = functionClass;
		this.face = face;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and the returned view is attached to the
		// container by the fragment machinery.
		View v = inflater.inflate(R.layout.activity_main, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only homeActivityInstance is checked, but all four dependencies are rebuilt together, so
		// they stay consistent on the re-creation path.
		if (homeActivityInstance == null) {
			homeActivityInstance = (HomeActivity) getActivity();
			singleton = DemoSingleton.getSingletonInstance();
			functionClass = new FunctionClass(homeActivityInstance);
			face = Typeface.createFromAsset(homeActivityInstance.getAssets(), "fonts/Roboto-Bold.ttf");
		}
		// Read on every view creation, whichever constructor ran, so logout always edits the
		// default preferences of the host activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(homeActivityInstance);
		// Runs after the block above because it applies face to the labels.
		initialization(view);
	}

	/*
	 * This function intializes the UI elements.
	 */
	private void initialization(View view) {
		// Each label follows the same three steps: find the view, set the typeface, set the
		// localized text.
		mainTextViewSegnala = (TextView) view
				.findViewById(R.id.mainTextViewSegnala);
		mainTextViewSegnala.setTypeface(face);
		mainTextViewSegnala.setText(getResources().getString(R.string.segnala));

		mainTextViewSegnalaZioni = (TextView) view
				.findViewById(R.id.mainTextViewSegnalaZioni);
		mainTextViewSegnalaZioni.setTypeface(face);
		mainTextViewSegnalaZioni.setText(getResources().getString(
				R.string.segnalazioni));

		mainTextViewAlerts = (TextView) view
				.findViewById(R.id.mainTextViewMunicipalityAlerts);
		mainTextViewAlerts.setTypeface(face);
		mainTextViewAlerts
				.setText(getResources().getString(R.string.alerts));

		mainTextViewAllComplaints = (TextView) view
				.findViewById(R.id.mainTextViewAllComplaints);
		mainTextViewAllComplaints.setTypeface(face);
		mainTextViewAllComplaints.setText(getResources().getString(
				R.string.allComplaints));

		linearLayoutSegnala = (LinearLayout) view
				.findViewById(R.id.mainLinearLayoutSegnala);
		linearLayoutSegnalaZioni = (LinearLayout) view
				.findViewById(R.id.mainLinearLayoutSegnalaZioni);
		linearLayoutAlerts = (LinearLayout) view
				.findViewById(R.id.mainLinearLayoutMunicipalityAlerts);
		linearLayoutAllComplaints = (LinearLayout) view
				.findViewById(R.id.mainLinearLayoutAllComplaints);

		// All four panels share this fragment as listener, so adding a panel also needs a case in
		// onClick.
		linearLayoutSegnala.setOnClickListener(this);
		linearLayoutSegnalaZioni.setOnClickListener(this);
		linearLayoutAlerts.setOnClickListener(this);
		linearLayoutAllComplaints.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case repeats the same rule: check connectivity, then either start the target
		// activity or show the no-connection toast.
		switch (v.getId()) {

		case R.id.mainLinearLayoutSegnala:
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				Intent intent = new Intent(homeActivityInstance, Segnala.class);
				startActivity(intent);
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;

		case R.id.mainLinearLayoutSegnalaZioni:
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				Intent intent = new Intent(homeActivityInstance,
						Segnalazioni.class);
				startActivity(intent);
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;

		case R.id.mainLinearLayoutMunicipalityAlerts:
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				Intent intent = new Intent(homeActivityInstance,
						MunicipalityAlert.class);
				startActivity(intent);
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;

		case R.id.mainLinearLayoutAllComplaints:
			if (singleton.isConnectingToInternet(homeActivityInstance)) {
				Intent intent = new Intent(homeActivityInstance,
						AllComplaints.class);
				startActivity(intent);
			} else {
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));
			}
			break;

		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

	/*
	 * This function will remove data that are stored in the day of Login and
	 * exit from the application
	 * 
	 * Based on event it will navigate user on Login Page.
	 */
	public void logout() {
		// Removes six stored login keys and marks the user logged out; commit writes synchronously
		// before the screens are closed below.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("email");
		editor.remove("municipalityID");
		editor.remove("municipalityName");
		editor.remove("cityID");
		editor.remove("stateID");
		editor.remove("userType");

		editor.putBoolean("login", false);
		editor.commit();

		// HomeActivity's handler is messaged unconditionally, while the Segnalazioni one is
		// messaged only when it has been set.
		HomeActivity.finisherhandler.sendEmptyMessage(0);
		if (Segnalazioni.finisherhandler != null) {
			Segnalazioni.finisherhandler.sendEmptyMessage(0);
		}
		Intent loginIntent = new Intent(homeActivityInstance,
				LoginActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the activities
		// above it are finished instead of a second copy being stacked on top.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
	}

}
