/*
 * Hosts the signed-in screen: a custom action bar, a side drawer whose entries depend on the user
 * type, and a frame that shows fragments for the main page, profile, FAQ, preferences and staff
 * tasks. onCreate must build the navigation first, because that step sets the static instance that
 * the rest of the setup and the fragments use. It then shows the main page, loads the municipality
 * logo in the background and registers the device for push messages when the GCMRegister flag is
 * 0. The static fields instance, email, deviceName and finisherhandler are shared with other
 * classes such as GCMIntentService. logout clears the stored login data and returns to
 * LoginActivity.
 */
package com.norronor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norronor.async.BitmapDrawableFromUrl;
import com.android.norronor.faq.FAQ;
import com.android.norronor.gcm.CommonUtilities;
import com.android.norronor.gcm.WakeLocker;
import com.android.norronor.mytask.MyTask;
import com.android.norronor.profilo.EditProfile;
import com.android.norronor.segnalazioni.Segnalazioni;
import com.android.norronor.sidenavigation.Preferences;
import com.android.norronor.sidenavigation.SliderMenu;
import com.android.norronor.sidenavigation.SliderMenuAdapter;
import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

/**
 * Home Activity
 * Main activity of all Activities and Fragments 
 *
 */

public class HomeActivity extends ActionBarActivity {
	
	// Object of various classes
	private FunctionClass functionClass;
	/**
	 * Shared instance passed on to the fragments, and also used for the connectivity check and the
	 * logout dialog.
	 */
	private DemoSingleton singleton;
	/**
	 * Default shared preferences, read for the email, the municipality name and logo, and the
	 * GCMRegister flag.
	 */
	private SharedPreferences prefs;
	private WebService service;
	
	/**
	 * Set to this in initializationForSideNavigation and handed to fragments and background tasks
	 * as their context, so it holds the most recently created HomeActivity.
	 */
	public static HomeActivity instance;
	
	// To get action bar reference to change layout 
	
	private ViewGroup actionBarLayout;
	
	/** array to hold left navigation values */
	 
	private ArrayList<SliderMenu> navDrawerItems; 
	 
	/** Drawer layout object to handle different events for drawer open/close.*/
	
	private DrawerLayout mDrawerLayout; 
	/** Left menu list to show drawer contents*/
	private ListView mDrawerList;
	private FrameLayout frame_container; 
	/**
	 * Built from navDrawerItems and refreshed each time the drawer is opened from the action bar
	 * button.
	 */
	private SliderMenuAdapter adapter; 
	
	private TextView actionBarTitle;
	
	/**
	 * Finishes this activity when it receives what 0. logout sends that message, and because the
	 * field is public and static, other classes can send it too.
	 */
	public static Handler finisherhandler;
    
    private ImageView actionBarCityImage;
    private ImageView actionBarImageDrawer;
    
    /**
     * Comes from the launching intent. "Staff" adds the task entry to the drawer and changes how
     * SlideMenuClickListener maps positions.
     */
    private String userType;
	private Typeface typeface;
	
	/** AsyncTask for background operations. */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	/** Variable to hold Device Name for push notification purpose. */
	public static String deviceName;
	
	/** Variable to holds email id of logged in user for push notification purpose. */
	public static String email;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		functionClass = new FunctionClass(this);
		service = new WebService();
		singleton = DemoSingleton.getSingletonInstance();
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		
		// The launching intent must carry extras with a "userType" string. Without extras this
		// line throws, and without the value the "Staff" checks later throw.
		userType = getIntent().getExtras().getString("userType");
		
		setContentView(R.layout.mainview);
		
		// Must run before the preferences lookup and addMainpageView, because it sets instance and
		// the action bar views that both use.
		this.initializationForSideNavigation();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		
		/**
		 * Get email id of logged in user for push notification purpose only. 
		 */
		email = prefs.getString("email", "");
		
		// When the activity is recreated, the fragment manager restores the previous fragment, so
		// the main page is added only on a fresh start.
		if (savedInstanceState == null) {
			
			this.addMainpageView();
		}
			
		// Set city logo in topbar
		
		String municipalityLogo = service.getComplaintImagePath() + prefs.getString("municipalityLogo", ""); 
		// The logo URL is the complaint image base path followed by the stored file name. It is
		// loaded into the action bar image on a background task, on the thread pool from Honeycomb
		// onwards.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new BitmapDrawableFromUrl(actionBarCityImage, instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, municipalityLogo);
					
		} else{
			new BitmapDrawableFromUrl(actionBarCityImage, instance).execute(municipalityLogo);
		}	
		
		/*
		 * Handler used to receive messages.
		 * This will call on main thread.
		 * */
		deviceName = "Android";
		// The handler is created on the main thread, so its messages are handled there whichever
		// thread sends them.
		finisherhandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finish();
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * Generate push notification id using GCM. 
		 */
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
       
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

        final String regId = GCMRegistrar.getRegistrationId(this);
        if (singleton.isConnectingToInternet(this)) {
            // Send a sync with push notification
            this.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            this.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
            // The flag is set to 1 before registering, so later starts skip this block until a
            // back press on the main page or logout resets it to 0. An empty stored ID means a
            // first registration; otherwise the old ID is dropped and a new one is requested.
            if(prefs.getInt("GCMRegister", 0) == 0){
	            prefs.edit().putInt("GCMRegister", 1).commit();
	            if (regId.equals("")) {
	                // Automatically registers application on startup.
	                GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
	                
	            } else {
	            	// Unregister previous push notification id and register new it.
	            	GCMRegistrar.unregister(this);
	                GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
	            }
            }
        } else {
        	
            // Without a connection no registration is tried and GCMRegister stays as it was, so if
            // it was 0 the next start with a connection tries again.
            functionClass.ShowLongToast(getResources().getString(R.string.no_internet_connection));
        }
	}
	
	// This method is used to receive push notification.
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only logs the message while holding a wake lock, and it releases the
            // lock right after logging.
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(instance.getApplicationContext());

            // Logging received message
            Log.i("BroadcastReceiver",newMessage);
            // Releasing wake lock
            WakeLocker.release();
        }
    };
	
	// Initialization for side navigation items.
    
	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	private void initializationForSideNavigation() {
		
		// Permits every operation on the main thread, including network and disk access, for code
		// that runs later on this thread.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy); 
        }
		
		instance = this;
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_title_layout, null);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		
		// The custom view fills the action bar and is aligned right and centred vertically; the
		// title, home and logo displays are turned off so that only this view shows.
		ActionBar.LayoutParams lp =  new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		getSupportActionBar().setCustomView(actionBarLayout, lp);

		actionBarImageDrawer = (ImageView) actionBarLayout.findViewById(R.id.actionBarImageViewDrawer);
		actionBarCityImage = (ImageView) actionBarLayout.findViewById(R.id.actionBarImageViewTopImage);
		actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionBarTextViewTitle);
		actionBarTitle.setTypeface(typeface);
		actionBarImageDrawer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranslateAnimation animation = null;
                // Opening the drawer moves its icon 5 pixels left and closing moves it back;
                // setFillAfter keeps the icon at the end position.
                if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                	animation = new TranslateAnimation(-5, 0, 0, 0);
                	mDrawerLayout.closeDrawer(mDrawerList);
                }else{
                	animation = new TranslateAnimation(0, -5, 0, 0);
                	// Refreshes the drawer list before it is shown.
                	adapter.notifyDataSetChanged();
                	mDrawerLayout.openDrawer(mDrawerList);
                }
                animation.setDuration(300);
                animation.setFillAfter(true);
                actionBarImageDrawer.startAnimation(animation);
                
			}
		});
		
		frame_container = (FrameLayout) findViewById(R.id.frame_container);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setCacheColorHint(0);

        navDrawerItems = new ArrayList<SliderMenu>();

        navDrawerItems.add(new SliderMenu(getResources().getString(R.string.profilo), getResources().getDrawable(R.drawable.profilo)));
        navDrawerItems.add(new SliderMenu(getResources().getString(R.string.faq_textview_topbar), getResources().getDrawable(R.drawable.cose)));
        navDrawerItems.add(new SliderMenu(getResources().getString(R.string.preferences_title), getResources().getDrawable(R.drawable.preferences_button)));
        // Only staff get the task entry, so the list has five entries for staff and four for other
        // users.
        if(userType.equals("Staff")){
        	navDrawerItems.add(new SliderMenu(getResources().getString(R.string.my_task_top_bar), getResources().getDrawable(R.drawable.mytask)));
        }
        navDrawerItems.add(new SliderMenu(getResources().getString(R.string.preferences_logout), getResources().getDrawable(R.drawable.logout)));
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        // setting the nav drawer list adapter
        adapter = new SliderMenuAdapter(this, 0, navDrawerItems,typeface);

        mDrawerList.setAdapter(adapter);

	}
	@Override
    protected void onResume() {    	
        // Paired with onPause, so the receiver is registered while the activity is in the
        // foreground.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
    	super.onResume();
    }
	
	@Override
	protected void onPause() {
		if(mHandleMessageReceiver != null) {
			unregisterReceiver(mHandleMessageReceiver);
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The main-page test comes first, so a back press on the main page leaves the activity
		// even with the drawer open, and it resets GCMRegister so the next start registers again.
		// On other pages, back closes an open drawer, or else returns to the main page.
		if(fragmentManager.getFragments().get(0) instanceof MainActivity){
			super.onBackPressed();
			prefs.edit().putInt("GCMRegister", 0).commit();
		}
		else if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(mDrawerList);
			TranslateAnimation animation = new TranslateAnimation(-5, 0, 0, 0);
			animation.setDuration(300);
            animation.setFillAfter(true);
            actionBarImageDrawer.startAnimation(animation);
		} else {
			addMainpageView();
		}
	}
	
	/**
     * Handle cancel request from Profile Activity
     * User can press cancel button from profile activity to navigate on main page of activity. 
     */
	
	public void handleCancelFromProfile() {
		addMainpageView();
	}
	
	/**
     * Create main page layout on action bar as well as content layout. 
     */
	
	private void addMainpageView() {
		// Other pages hide the city image and set their own title, so both are restored here, with
		// the stored municipality name as the title.
		actionBarCityImage.setVisibility(View.VISIBLE);
		actionBarTitle.setText(prefs.getString("municipalityName", ""));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment the frame holds, so repeated calls leave only one main
		// page.
		Fragment fragment = new MainActivity(instance, singleton, functionClass, typeface);
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.commit();
	}
	
	/**
     * Slide menu item click listener
     * */
	
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// display view for selected nav drawer item
        	if(!userType.equals("Staff") && position==3) {
        		position++;
        	}
        	   HomeActivity.this.displayView(position);		
        	
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

	public void displayView(int position) {
		
		// Every selection runs the closing animation on the drawer icon, because the drawer is
		// closed after each click.
		TranslateAnimation animation = new TranslateAnimation(-5, 0, 0, 0);
		animation.setDuration(300);
        animation.setFillAfter(true);
        actionBarImageDrawer.startAnimation(animation);
        Fragment fragment = null;
		// update the main content by replacing fragments
        switch (position) {
		case 0:
			actionBarTitle.setText(getResources().getString(R.string.profilo));
			actionBarCityImage.setVisibility(View.GONE);
			fragment = new EditProfile(instance, singleton, functionClass, typeface, service);
			
			break;
		case 1:
			actionBarTitle.setText(getResources().getString(R.string.faq_textview_topbar));
			actionBarCityImage.setVisibility(View.GONE);
			fragment = new FAQ(instance, singleton, functionClass, service);
			break;
		
		case 2:
			actionBarTitle.setText(getResources().getString(R.string.preferences_title));	
			actionBarCityImage.setVisibility(View.GONE);
			fragment = new Preferences(instance, typeface);
			break;
		case 3:
			actionBarTitle.setText(getResources().getString(R.string.my_task_top_bar));
			actionBarCityImage.setVisibility(View.GONE);
			fragment = new MyTask(instance, singleton, functionClass, service, prefs);
			
			break;
		// Logout only shows the dialog and leaves fragment null, so the frame keeps its current
		// page and the null branch below logs.
		case 4:
			singleton.showLogoutDialog(this);
			break;
		}
		
		// Fragments are swapped only while the frame is visible.
		if(frame_container.getVisibility() == View.VISIBLE){
			if(fragment != null){
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				fragmentTransaction.replace(R.id.frame_container, fragment);
				fragmentTransaction.commit();
			}else{
				// Error
				Log.e("HomeActivity", "Error in creating fragment");		}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels the stored registration task if there is one, interrupting it if it is running.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
	        }
	    // Unregister Broadcast Receiver
		try {
			// GCMRegistrar.onDestroy runs before the receiver is unregistered, inside the same try
			// block.
			GCMRegistrar.onDestroy(instance);
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// currently registered, as after onPause. The catch lets super.onDestroy still run.
			instance.unregisterReceiver(mHandleMessageReceiver);
 
	    	}catch(Exception e) {
	    		Log.e("UnRegister Receiver Error", "> " + e.getMessage());
	        }
	        super.onDestroy();
	    }
	
	/**
	 * Logout profile 
	 * Remove all stored values from preferences. 
	 */
	
	public void logout(){

		// Unregisters from GCM and removes the login, category, municipality and location keys.
		// Setting login to false and GCMRegister to 0 makes the next sign-in start fresh and
		// register again.
		GCMRegistrar.unregister(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove("email");
		editor.remove("userType");
		editor.remove("categoryName");
		editor.remove("categoryID");
		editor.remove("subCategoryName");
		editor.remove("subCategoryID");
		editor.remove("municipalityID");
		editor.remove("municipalityName");
		editor.remove("municipalityLogo");
		editor.remove("stateID");
		editor.remove("cityID");
		editor.putBoolean("login", false);
		editor.putInt("GCMRegister", 0);
		editor.commit();
		// Asks this activity's handler to finish it, and Segnalazioni's handler as well when one
		// exists. Both messages are handled later on the main thread, after LoginActivity has been
		// started below.
		finisherhandler.sendEmptyMessage(0);
		if(Segnalazioni.finisherhandler != null){
			Segnalazioni.finisherhandler.sendEmptyMessage(0);
		}
		Intent loginIntent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		finish();
	}
	
}
