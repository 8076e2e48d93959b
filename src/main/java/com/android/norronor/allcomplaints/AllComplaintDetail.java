/*
 * Shows the details of one complaint that the launching intent passes under "complaintModel".
 * onCreate hides the bar, loads the bold font and inflates the layout. initialization then binds
 * the views and applies the font, and the model's fields are copied into them. Two
 * BitmapDrawableFromUrl tasks fetch the issue image and the profile photo. Each URL is the web
 * service's complaint image path with the model's file name appended. When the intent carries no
 * extras, the views keep their layout defaults and nothing is downloaded.
 */
package com.android.norronor.allcomplaints;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norronor.async.BitmapDrawableFromUrl;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.R;

public class AllComplaintDetail extends Activity {

	private Activity activity;
	private FunctionClass functionClass;
	private AllComplaintModel complaintModel;
	private WebService service;
	private TextView allComplaintTopTitle, allComplaintUserName,
			allComplaintCreatedDate, allComplaintSubCategoryName,
			allComplaintAddress, allComplaintIssueDescription,
			allComplaintUserEmail;
	private ImageView allComplaintProfilePhoto, allComplaintIssueImage;
	private String imagePath;
	private Typeface typeface;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		functionClass = new FunctionClass(activity);
		functionClass.hideBar();
		service = new WebService();
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		setContentView(R.layout.activity_all_complaints_detail);
		// Must follow setContentView, because findViewById only finds views once the layout is
		// inflated. It must also follow the font load, because every text view gets that typeface
		// here.
		initialization();
		if (getIntent().getExtras() != null) {
			// Only the presence of some extra is checked. The cast and the getters below expect
			// this key to hold an AllComplaintModel.
			complaintModel = (AllComplaintModel) getIntent().getSerializableExtra("complaintModel");
			allComplaintTopTitle.setText(getResources().getString(R.string.all_complaints_top_title));
			allComplaintUserName.setText(complaintModel.getFirstName());
			allComplaintCreatedDate.setText(complaintModel.getCreatedDate());
			allComplaintSubCategoryName.setText(complaintModel
					.getSubCategoryName());
			allComplaintAddress.setText(complaintModel.getAddress());
			allComplaintIssueDescription.setText(complaintModel
					.getIssueDescription());

			// Plain concatenation with no separator added, so the configured path and the stored
			// file name together must form the full URL. The download task replaces spaces with
			// %20 before requesting it.
			imagePath = service.getComplaintImagePath()
					+ complaintModel.getIssueImage();
			Log.i("allComplaintIssueImage", imagePath);
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread pool lets
			// this download and the profile photo download run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new BitmapDrawableFromUrl(allComplaintIssueImage, activity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								imagePath);
			} else {
				new BitmapDrawableFromUrl(allComplaintIssueImage, activity)
						.execute(imagePath);
			}
			// The first task already holds the issue image URL as its argument, so reusing
			// imagePath for the profile photo does not change that request.
			imagePath = "";
			imagePath = service.getComplaintImagePath()
					+ complaintModel.getProfilePhoto();
			Log.i("Profile Image", imagePath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new BitmapDrawableFromUrl(allComplaintProfilePhoto, activity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								imagePath);
			} else {
				new BitmapDrawableFromUrl(allComplaintProfilePhoto, activity)
						.execute(imagePath);
			}

		}

	}

	private void initialization() {
		allComplaintTopTitle = (TextView) findViewById(R.id.allComplaintsDetailTextViewTopBar);
		allComplaintTopTitle.setTypeface(typeface); 
		allComplaintUserName = (TextView) findViewById(R.id.allComplaintTextViewUserName);
		allComplaintUserName.setTypeface(typeface);
		allComplaintCreatedDate = (TextView) findViewById(R.id.allComplaintTextViewCreatedDate);
		allComplaintCreatedDate.setTypeface(typeface); 
		allComplaintSubCategoryName = (TextView) findViewById(R.id.allComplaintsDetailTextViewSubcategoryName);
		allComplaintSubCategoryName.setTypeface(typeface);
		allComplaintAddress = (TextView) findViewById(R.id.allComplaintsDetailComplaintAddress);
		allComplaintAddress.setTypeface(typeface); 
		allComplaintIssueDescription = (TextView) findViewById(R.id.allComplaintsDetailComplaintDescription);
		allComplaintIssueDescription.setTypeface(typeface);
		allComplaintUserEmail = (TextView) findViewById(R.id.allComplaintTextViewUserEmail);
		allComplaintUserEmail.setTypeface(typeface); 
		// Hidden unconditionally; onCreate never fills it.
		allComplaintUserEmail.setVisibility(View.GONE);
		allComplaintProfilePhoto = (ImageView) findViewById(R.id.allComplaintImageViewProfilePhoto);
	
		// The image views get no styling here. They are filled by the async tasks, which show the
		// nophoto drawable when offline, when the request fails, or when the data cannot be
		// decoded.
		allComplaintIssueImage = (ImageView) findViewById(R.id.allComplaintsDetailImageViewComplaintImage);

	}
}
