/*
 * Stand-in for the runtime dex loader, which is not available here. init loads no code.
 */
package app.dexloader.runtime;

import android.content.Context;

public class DexLoader {
	public static void init(Context context) {
	}
}
