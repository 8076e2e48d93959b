/*
 * Fragment with a single notification switch. The switch image reflects the boolean "notification"
 * in the default shared preferences, and each tap flips that value, saves it and swaps the image.
 * The two-argument constructor hands over the host activity and font. The system recreates
 * fragments through the empty one, in which case onViewCreated recovers both from getActivity().
 * settings is only assigned in onViewCreated, so onClick relies on the view having been created
 * first.
 */
package com.android.norronor.sidenavigation;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.HomeActivity;
import com.norronor.R;

@SuppressLint("ValidFragment")
public class Preferences extends Fragment implements View.OnClickListener {
	private HomeActivity homeActivityInstance;
	private Typeface typeface;
	private TextView preferencesTextViewNotfication;
	private ImageView preferencesImageViewNotficationOnOff;
	private SharedPreferences settings;

	public Preferences() {
	}

	public Preferences(HomeActivity homeActivityInstance, Typeface typeface) {
		this.homeActivityInstance = homeActivityInstance;
		this.typeface = typeface;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_preferences, null);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Null only when the empty constructor was used. The cast assumes the host is a
		// HomeActivity, and the font is reloaded from assets.
		if (homeActivityInstance == null) {
			homeActivityInstance = (HomeActivity) getActivity();
			typeface = Typeface.createFromAsset(homeActivityInstance.getAssets(), "fonts/Roboto-Bold.ttf");
		}
		// Must precede the block below, which sets the image on the view bound here.
		initialization(view);

		settings = PreferenceManager.getDefaultSharedPreferences(homeActivityInstance);
		// Defaults to false, so a user who never toggled the switch sees it off.
		if(settings.getBoolean("notification", false)){
			preferencesImageViewNotficationOnOff.setImageDrawable(homeActivityInstance.getResources().getDrawable(R.drawable.switch_on));
		}else{
			preferencesImageViewNotficationOnOff.setImageDrawable(homeActivityInstance.getResources().getDrawable(R.drawable.switch_off));
		}
	}

	private void initialization(View view) {
		preferencesImageViewNotficationOnOff = (ImageView) view.findViewById(R.id.preferencesImageViewNotficationOnOff);
		preferencesImageViewNotficationOnOff.setOnClickListener(this);
		
		preferencesTextViewNotfication = (TextView) view.findViewById(R.id.preferencesTextViewNotfication);
		preferencesTextViewNotfication.setTypeface(typeface);
		preferencesTextViewNotfication.setText(homeActivityInstance.getResources().getString(R.string.preferences_notification));
	}

	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor = settings.edit();
		switch (view.getId()) {
		case R.id.preferencesImageViewNotficationOnOff:
			// toggle the notification setting and its switch image
			if(settings.getBoolean("notification", false)){
				preferencesImageViewNotficationOnOff.setImageDrawable(homeActivityInstance.getResources().getDrawable(R.drawable.switch_off));
				editor.putBoolean("notification", false);
			}else{
				preferencesImageViewNotficationOnOff.setImageDrawable(homeActivityInstance.getResources().getDrawable(R.drawable.switch_on));
				editor.putBoolean("notification", true);
			}
			// Saves synchronously, so a later read in onViewCreated sees the new value.
			editor.commit();
			break;
		}
	}

}
