// Stand-in for the Chartboost ad service: it shows no ads, so it takes no back press.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/**
	 * Always false, where the real SDK returns true when it closes an ad on screen.
	 */
	public static boolean onBackPressed() {
		return false;
	}
}
