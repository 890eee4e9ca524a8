// Stand-in for the Cocos2d-x engine's activity: it makes the engine's view and shows it; no engine runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibraries();
		mGLSurfaceView = onCreateView();
		// The engine view goes straight into the content frame here, while the real activity nests
		// it inside its own layout.
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	/**
	 * Empty here; the real activity loads the native game library in this hook.
	 */
	protected void onLoadNativeLibraries() {
	}
}
