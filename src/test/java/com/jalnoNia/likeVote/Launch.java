/*
 * Starts the app's launcher activity under Robolectric and, as a test, prints the visible text of
 * its first screen. launch() asks the package manager for the activity answering MAIN with
 * LAUNCHER in this package, loads its class by name and runs it through setup(); AppStartTest
 * reuses it. print() walks the view tree depth first.
 */
package com.jalnoNia.likeVote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone's launcher does, with Robolectric as the Android host and its
 * Bluetooth shadows as the radio, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Resolves MAIN/LAUNCHER from the manifest and starts that activity. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first match; with no launcher activity, get(0) throws.
		ActivityInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		main.setClassName(info.packageName, info.name);
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(info.name);
		return Robolectric.buildActivity(activity, main).setup();
	}

	@Test
	public void start() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity activity = launch().get();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so they print here with their class name; the
		// hint is appended only when set.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + " [" + text.getText() + "]"
					+ (text.getHint() == null ? "" : " hint [" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
