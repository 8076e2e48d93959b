package com.norronor.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, named in robolectric.properties. Robolectric's own TabHost and TabActivity
 * shadows only record the tabs, so these let the real TabHost, TabSpec, TabActivity and
 * ActivityGroup code run (Segnala's tab activities start inside it as on a device) and give a child
 * activity its real parent; the device's last known place and the Geocoder's answer for it are
 * what the test sets, for every context.
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocationManager.class)
	public static class HostLocationManager extends ShadowLocationManager {
		public static Location lastKnown;

		@Implementation
		protected Location getLastKnownLocation(String provider) {
			return lastKnown != null && lastKnown.getProvider().equals(provider) ? lastKnown : null;
		}
	}

	/** The host's media scanner: a file that an app hands to the camera keeps its file Uri. */
	@Implements(MediaStore.class)
	public static class HostMediaStore extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@Implements(Geocoder.class)
	public static class HostGeocoder {
		public static List<Address> answer = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	/** SDK 35's launch path asks a package manager that Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
