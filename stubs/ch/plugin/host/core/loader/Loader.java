/*
 * Stand-in for the plug-in host's loader, which is not available here. attach does nothing: the
 * activity runs as a plain activity.
 */
package ch.plugin.host.core.loader;

import android.app.Activity;

public class Loader {
	public static void attach(Activity activity) {
	}
}
