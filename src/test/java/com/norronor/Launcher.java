package com.norronor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportsportal.ReportsPortalServer;

/**
 * The app's start here, where Robolectric is its host: starts the portal stand-in on this
 * machine, points the app at it, launches LoginActivity as the launcher intent does and prints
 * what the screen shows. It checks nothing; run it with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		ReportsPortalServer portal = new ReportsPortalServer(0);
		System.setProperty("webservice.base", portal.baseUrl());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		System.out.println("Portal stand-in at " + portal.baseUrl() + "; the screen shows:");
		print(screen.getWindow().getDecorView());
		portal.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
