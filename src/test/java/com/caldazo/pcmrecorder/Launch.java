/*
 * Gets the app's launch intent from the package manager, turns its component into an Activity
 * class and runs that class through setup. It then prints the content view tree depth first, one
 * view per line, indented two spaces per level. Each line carries the view's class. App resource
 * views also get their entry name and hex id, text views their text, and views that are not
 * visible a hidden mark.
 */
package com.caldazo.pcmrecorder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the launcher activity as the launcher intent would and
 * prints the main screen's views with their ids and texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Started " + launcher.getName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// An id whose top byte is 0x7f belongs to the app's own resources. The check keeps
		// getResourceEntryName from being asked about framework ids, generated ids, or views with
		// no id (0 or -1).
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " id/" + view.getResources().getResourceEntryName(view.getId())
					+ String.format(" (0x%08x)", view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// Both INVISIBLE and GONE print as hidden.
		System.out.println(line + (view.getVisibility() == View.VISIBLE ? "" : " [hidden]"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
