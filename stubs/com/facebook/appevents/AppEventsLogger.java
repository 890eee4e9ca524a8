// Stand-in for the Facebook SDK's app events logger: nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	/**
	 * Both calls are empty here; the real ones log app activation and deactivation events.
	 */
	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
