// Stand-in for SafeJNI, the JNI bridge to the native game: it keeps what the activity hands it.
package com.safejni;

import android.app.Activity;
import android.content.Intent;

public enum SafeJNI {
	INSTANCE;

	public interface JavaToNativeDispatcher {
		void dispatch(Runnable r);
	}

	private Activity activity;
	private JavaToNativeDispatcher dispatcher;
	private boolean paused;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setJavaToNativeDispatcher(JavaToNativeDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public JavaToNativeDispatcher getJavaToNativeDispatcher() {
		return dispatcher;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void onDestroy() {
	}
}
