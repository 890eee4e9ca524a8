// Stand-in for the Cocos2d-x engine's view: no renderer; the main looper stands in for the GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler mGLThread = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setMultipleTouchEnabled(boolean multipleTouchEnabled) {
	}

	@Override
	public void queueEvent(Runnable r) {
		// Posts to the main looper, so a queued event runs only when a test idles it, where the
		// real view hands it to its render thread.
		mGLThread.post(r);
	}
}
