package com.pelratix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.safejni.SafeJNI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsSplashOverEngineViewAndKeepsScreenOn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FrameLayout content = activity.findViewById(android.R.id.content);
		assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
		assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void safeJniFollowsPauseAndResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop();
		assertTrue(SafeJNI.INSTANCE.isPaused());
		controller.restart().resume();
		assertFalse(SafeJNI.INSTANCE.isPaused());
	}

	@Test
	@Config(shadows = ShadowMainActivity.class)
	public void whatsAppResultHandsTheCallbackBackOnce() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		MainActivity.shareWhatsApp("Hello", 42);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(214325, started.requestCode);
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		assertEquals("com.whatsapp", started.intent.getPackage());
		assertEquals("Hello", started.intent.getStringExtra(Intent.EXTRA_TEXT));
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowMainActivity.callbacks.isEmpty());
		activity.onActivityResult(214325, Activity.RESULT_OK, null);
		activity.onActivityResult(214325, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList(42L), ShadowMainActivity.callbacks);
	}

	@Test
	public void legacyStorageGivesTheEarlierDatabaseBytes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(MainActivity.checkLegacyLocalStorage());
		File file = activity.getDatabasePath("jsb.sqlite");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, MainActivity.checkLegacyLocalStorage());
	}
}
