/*
 * Screen for filing a report: onCreate reads the chosen category, subcategory and location from
 * the default shared preferences, and the user can attach a photo from the camera or the gallery
 * and then submit. A photo result reaches onActivityResult, which rotates it by its EXIF
 * orientation, scales it to 500 by 500 and hands it to ConvertImageToString; that task stores the
 * Base64 text and extension in fields that submitReport reads later. submitReport builds a
 * JSONObject, ConvertToStringEntityString serialises it in the background, and CallWebService
 * posts it only if a connection check passes. putResultValues parses a reply string and, on
 * success, navigateToMainActivity clears the report keys and opens HomeActivity.
 */
package com.android.norronor.segnala;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.norronor.async.CallWebService;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
import com.norronor.LoginActivity;
import com.norronor.R;
import com.norronor.RegistrationItemCollection;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

public class ReportTab extends Activity implements View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int PICK_FROM_GALLERY = 2;
	/**
	 * Checked in onActivityResult whatever the result code is, unlike the two photo codes, which
	 * need RESULT_OK.
	 */
	private static final int BACK_FROM_GPS = 3;
	private ImageView imageViewLogout, imageViewPreview;
	private TextView textViewAddInformation, textViewAttachPhoto,
			textViewSummary, textViewDetailSummary, textViewTopBarText;
	private EditText editTextAddInformation;
	private Button buttonActionOnPhoto, buttonSubmitReport;
	private Typeface face;
	private SharedPreferences settings;
	private FunctionClass functionClass;
	private DemoSingleton singleton;
	private WebService webService;

	/**
	 * Location and category values are copied from preferences once in onCreate, while the IDs and
	 * email are read again at submit time. base64String stays null until a photo has been encoded,
	 * and submitReport takes null to mean no photo.
	 */
	private String subCategoryName, categoryName, cityName, stateName,
			stateCode, streetAddress, letitude, longitude, email,
			imageExtension, base64String, categoryID, subCategoryID,
			issueDescription;
	/**
	 * Set just before the camera starts and read when its result arrives. Being static, it keeps
	 * its value across a new instance of this activity in the same process.
	 */
	private static String imageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionClass = new FunctionClass(ReportTab.this);
		functionClass.hideBar();
		singleton = DemoSingleton.getSingletonInstance();
		webService = new WebService();
		// The typeface has to exist before initialization runs, because initialization applies it
		// to every text view.
		face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		// The layout must be set before initialization, or each findViewById there would return
		// null.
		setContentView(R.layout.activity_report_tab);
		initialization();

		// A missing key reads as an empty string, so an absent address gives a summary such as
		// "Via , , " rather than an exception.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		subCategoryName = settings.getString("subCategoryName", "");
		categoryName = settings.getString("categoryName", "");
		cityName = settings.getString("cityName", "");
		stateName = settings.getString("stateName", "");
		stateCode = settings.getString("stateCode", "");
		streetAddress = settings.getString("streetAddress", "");
		letitude = settings.getString("letitude", "");
		longitude = settings.getString("longitude", "");

		textViewTopBarText.setText(categoryName);
		// For example, subcategory "Pothole", street "Roma 1", city "Pisa" and state "Toscana"
		// give "Pothole", a blank line, then "Via Roma 1, Pisa, Toscana".
		textViewDetailSummary
				.setText(subCategoryName
						+ "\n\nVia " + streetAddress + ", " + cityName + ", "
						+ stateName);
	}

	private void initialization() {
		textViewAddInformation = (TextView) findViewById(R.id.reportTabTextViewAddInformation);
		editTextAddInformation = (EditText) findViewById(R.id.reportTabEditTextAddInformation);
		textViewAttachPhoto = (TextView) findViewById(R.id.reportTabTextViewAttachPhoto);
		textViewSummary = (TextView) findViewById(R.id.reportTabTextViewSummary);
		textViewDetailSummary = (TextView) findViewById(R.id.reportTabTextViewDetailSummary);
		textViewTopBarText = (TextView) findViewById(R.id.reportTabTextViewTopBar);

		textViewAddInformation.setTypeface(face);
		editTextAddInformation.setTypeface(face);
		textViewAttachPhoto.setTypeface(face);
		textViewSummary.setTypeface(face);
		textViewDetailSummary.setTypeface(face);
		textViewTopBarText.setTypeface(face);

		buttonActionOnPhoto = (Button) findViewById(R.id.reportTabButtonPhoto);
		buttonSubmitReport = (Button) findViewById(R.id.reportTabButtonSubmitReport);

		buttonActionOnPhoto.setOnClickListener(this);
		buttonSubmitReport.setOnClickListener(this);

		imageViewPreview = (ImageView) findViewById(R.id.reportTabImageViewPreview);
		imageViewLogout = (ImageView) findViewById(R.id.reportTabImageViewLogout);
		imageViewLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reportTabImageViewLogout:
			singleton.showLogoutDialog(this);
			break;
		case R.id.reportTabButtonPhoto:
			selectImage();
			break;
		case R.id.reportTabButtonSubmitReport:
			submitReport();
			break;
		default:
			break;
		}
	}

	/**
	 * Logout Method
	 */
	public void logout() {
		// Removes the user and report keys and marks the user as logged out. commit writes
		// synchronously, so the login screen sees the cleared values.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("email");
		editor.remove("userType");
		// For Report
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.remove("cityName");
		editor.remove("areaID");
		editor.remove("streetAddress");
		editor.remove("letitude");
		editor.remove("longitude");
		editor.putBoolean("login", false);
		editor.commit();

		// A message is sent only if the static handler has been set.
		if (Segnalazioni.finisherhandler != null)
			Segnalazioni.finisherhandler.sendEmptyMessage(0);

		Intent intent = new Intent(ReportTab.this, LoginActivity.class);
		// If LoginActivity is already in the task, the activities above it are cleared rather than
		// stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * take from gallery or camera
	 */
	private void selectImage() {
		final CharSequence[] options = {
				getResources().getString(R.string.report_tab_take_photo),
				getResources().getString(R.string.report_tab_from_gallery),
				getResources().getString(R.string.report_tab_cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(ReportTab.this);
		builder.setTitle(getResources().getString(
				R.string.report_tab_select_option));

		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The chosen row is identified by comparing its label with the string resources,
				// so the three labels must stay distinct.
				if (options[item].equals(getResources().getString(
						R.string.report_tab_take_photo))) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The pattern yields a name of "JPEG_", eight date digits, an underscore, six
					// time digits and ".jpg", unique to the second.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
							.format(new Date());
					String imageFileName = "JPEG_" + timeStamp + ".jpg";
					// A folder named after the app under the public Pictures directory, created on
					// first use.
					File storageDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
									+ "/"
									+ getResources().getString(R.string.app_name));
					if (!storageDir.exists()) {
						storageDir.mkdirs();
					}
					File file = new File(storageDir, imageFileName);
					// EXTRA_OUTPUT makes the camera write the full image to this file, which is
					// why the camera branch of onActivityResult reads the file and never uses the
					// returned Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					imageFilePath = file.getAbsolutePath();
					startActivityForResult(intent, CAMERA_REQUEST);
				} else if (options[item].equals(getResources().getString(
						R.string.report_tab_from_gallery))) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PICK_FROM_GALLERY);
				} else if (options[item].equals(getResources().getString(
						R.string.report_tab_cancel))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing, so any photo encoded earlier is kept for submission.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_REQUEST) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					int rotate = 0;
					// Only the three plain rotation tags map to an angle; any other orientation
					// value, including mirrored ones, leaves rotate at 0.
					ExifInterface exif = new ExifInterface(imageFilePath);
					
					int orientation = exif
							.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					}
					
					Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath,
							options);

					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					// Applies the rotation matrix to the full bitmap, with filtering on to smooth
					// the rotated pixels.
					Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix,
							true);
					try {
						// Using Async Task
						ConvertImageToString convertImageToString = new ConvertImageToString(getResizedBitmap(bmp, 500, 500));

						// From Honeycomb on, plain execute runs tasks one at a time; the thread
						// pool lets this one run alongside other tasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							convertImageToString.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							convertImageToString.execute();

						// Registers the new file with the media scanner so it appears in the
						// gallery.
						MediaScannerConnection.scanFile(this,
								new String[] { imageFilePath }, null, null);
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
						System.gc();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.gc();
				}
			} else if (requestCode == PICK_FROM_GALLERY) {
				// Resolves the picked content URI to a file path through the DATA column, which
				// the decode and EXIF steps below both need.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// This keeps the dot, for example ".png". A missing path or one without a dot leaves
				// the extension as it was.
				if (picturePath != null && picturePath.lastIndexOf(".") >= 0)
					imageExtension = picturePath.substring(
							picturePath.lastIndexOf("."), picturePath.length());
				cursor.close();

				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				try {
					int rotate = 0;
					// Reads the orientation from the picked file so gallery images are turned the
					// same way as camera images.
					ExifInterface exif = new ExifInterface(picturePath);
					int orientation = exif
							.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					}

					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					// Using Async Task
					ConvertImageToString convertImageToString = new ConvertImageToString(getResizedBitmap(bmp, 500, 500));

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						convertImageToString.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						convertImageToString.execute();

					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					System.gc();
				}

			}
		}
		// Any return with this code goes straight to the home screen, through the same cleanup
		// used after a successful submit.
		if (requestCode == BACK_FROM_GPS) {
			navigateToMainActivity();
		}
	}

	/**
	 * submit the report
	 */
	@SuppressLint("InlinedApi")
	private void submitReport() {
		try {
			categoryID = settings.getString("categoryID", "");
			subCategoryID = settings.getString("subCategoryID", "");
			email = settings.getString("email", "");
			issueDescription = editTextAddInformation.getText().toString()
					.trim();

			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("stateName", stateName);
				jsonObject.put("stateCode", stateCode);
				jsonObject.put("cityName", cityName);
				jsonObject.put("latitude", letitude);
				jsonObject.put("longitude", longitude);
				jsonObject.put("categoryID", categoryID);
				jsonObject.put("subCategoryID", subCategoryID);
				jsonObject.put("address", streetAddress + ", " + cityName
						+ ", " + stateName);
				jsonObject.put("issueDescription", issueDescription);
				jsonObject.put("email", email);
				// Without a photo, both image fields are sent as empty strings rather than left
				// out.
				if (base64String == null) {
					jsonObject.put("ext", "");
					jsonObject.put("base64String", "");
				} else {
					jsonObject.put("ext", imageExtension);
					jsonObject.put("base64String", base64String);
				}

				// calling Using Async Task
				ConvertToStringEntityString convertToStringEntityString = new ConvertToStringEntityString(jsonObject);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					convertToStringEntityString.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					convertToStringEntityString.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private void callWebService(String stringEntity, String webServiceUrl) {
		// The serialised JSON goes to the task's constructor and the URL is passed as its execute
		// parameter.
		CallWebService callWebService = new CallWebService(this, stringEntity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					webServiceUrl);
		else
			callWebService.execute(webServiceUrl);
	}

	/**
	 * separate the data from string result
	 * 
	 * @param result
	 */
	public void putResultValues(String result) {
		// A blank reply is ignored. A reply that fails to parse, or that parses with success
		// false, leaves the user on this screen with the form as it was.
		Log.i("ReportTab: ", result);
		if (!result.trim().equals("")) {
			try {
				Gson gson = new Gson();
				// The reply must be JSON in the shape of RegistrationItemCollection; only its
				// success flag is used.
				RegistrationItemCollection itemCollection = gson.fromJson(
						result, RegistrationItemCollection.class);

				if (itemCollection.isSuccess()) {
					navigateToMainActivity();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void navigateToMainActivity() {
		Log.i("From report: ", "CategoryID: " + categoryID
				+ " & subCategoryID: " + subCategoryID + " , cityname "
				+ cityName + " & statename " + stateName + " State code: "
				+ stateCode);
		// Shows the submitted message even when reached through BACK_FROM_GPS, not only after a
		// successful reply.
		functionClass.ShowLongToast(getResources().getString(
				R.string.report_tab_report_submit));

		// Clears the category, subcategory and address keys, but keeps letitude, longitude, email
		// and userType, so the user stays logged in.
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.remove("cityName");
		editor.remove("stateName");
		editor.remove("stateCode");
		editor.remove("areaID");
		editor.remove("streetAddress");
		editor.commit();

		// Logs every key left in preferences after the cleanup.
		Set<String> sets = settings.getAll().keySet();
		for (String key : sets) {
			Log.d("sharedpreference", key);
		}

		Intent intent = new Intent(ReportTab.this, HomeActivity.class);
		intent.putExtra("userType", settings.getString("userType", ""));
		startActivity(intent);
		// HomeActivity.finisherhandler must be set by the time this runs, since it is used without
		// a null check.
		HomeActivity.finisherhandler.sendEmptyMessage(0);
		finish();
	}

	/**
	 * Height comes before width in the parameters. Each axis is scaled on its own: a 1000 wide by
	 * 2000 high bitmap gets scaleWidth 0.5 and scaleHeight 0.25, giving 500 by 500 with no
	 * filtering.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Encodes the prepared bitmap off the UI thread behind a modal progress dialog, then shows it
	 * as the preview. The encoded text is written into the activity's base64String and
	 * imageExtension fields, which submitReport reads.
	 */
	class ConvertImageToString extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private Bitmap bitmap;

		public ConvertImageToString(Bitmap bitmapVal) {

			bitmap = bitmapVal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ReportTab.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// JPEG at quality 100. Base64.DEFAULT inserts line breaks into the text, and those
				// are sent as they are inside the JSON.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				base64String = "";
				base64String = Base64.encodeToString(byteArray,
						Base64.DEFAULT);
				// Overrides any extension taken from a gallery path, because the bytes are always
				// re-encoded as JPEG; a picked ".png" is sent as ".jpg".
				imageExtension = ".jpg";
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
			} catch (Exception ex) {
				dialog.dismiss();
				System.gc();
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Runs on the UI thread, and the preview appears even if encoding failed.
			imageViewPreview.setImageBitmap(bitmap);
			System.gc();
		}
	}

	/**
	 * Serialises the report JSON in the background behind a modal dialog, then, on the UI thread,
	 * posts it if a connection is available or shows a no-connection toast.
	 */
	class ConvertToStringEntityString extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private JSONObject data;

		public ConvertToStringEntityString(JSONObject dataVal) {
			data = dataVal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ReportTab.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays empty if serialising fails, and the empty string is then still passed on to
			// the web service.
			String stringEntity = "";
			try {
				stringEntity = data.toString();
			} catch (Exception ex) {
				dialog.dismiss();
				System.gc();
				ex.printStackTrace();
			}
			return stringEntity;
		}

		@Override
		protected void onPostExecute(String stringEntity) {
			super.onPostExecute(stringEntity);
			dialog.dismiss();
			// The connectivity check comes after serialisation, so an offline device still shows
			// the progress dialog briefly before the toast.
			if (singleton.isConnectingToInternet(ReportTab.this))
				callWebService(stringEntity,
						webService.getWebServiceComplaintRegistration());
			else
				functionClass.ShowLongToast(getResources().getString(
						R.string.no_internet_connection));

			System.gc();
		}
	}
}
