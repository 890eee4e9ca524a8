/*
 * Robolectric tests that drive MainActivity through its lifecycle with ActivityController and
 * check the views, window flags, intents and callbacks it produces. Most of its static helpers are
 * checked against a freshly set-up activity, so those tests build one first; only the time zone
 * and process-kill tests do not. The SafeJNI stub records pause state and the engine view stub
 * posts queued events to the main looper, so tests idle that looper to see deferred work run.
 * Tests that change the default locale or time zone restore it in finally blocks, since those
 * defaults are global to the JVM.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.safejni.SafeJNI;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() runs create, start, resume and makes the activity visible, so the content frame must
	 * hold the engine view as child 0 and the splash image as child 1, drawn on top of it.
	 */
	@Test
	public void startShowsSplashOverEngineViewAndKeepsScreenOn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FrameLayout content = activity.findViewById(android.R.id.content);
		assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
		assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	/**
	 * The stub only flips a flag, so this checks that MainActivity forwards pause to SafeJNI when
	 * stopped and resume when restarted.
	 */
	@Test
	public void safeJniFollowsPauseAndResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop();
		assertTrue(SafeJNI.INSTANCE.isPaused());
		controller.restart().resume();
		assertFalse(SafeJNI.INSTANCE.isPaused());
	}

	/**
	 * The shadow swaps the native callback for a recording list, so the id given to shareWhatsApp
	 * (42) shows up there as a long. A result with another request code (1) must not fire it; the
	 * first result with 214325 fires it, and the repeated one must not, leaving exactly one entry.
	 */
	@Test
	@Config(shadows = ShadowMainActivity.class)
	public void whatsAppResultHandsTheCallbackBackOnce() {
		// Window focus is given here too: the native-event test shows dispatched work is held
		// until focus, and the callback is checked only after the main looper is idled.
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

	/**
	 * The helper returns null while no file is at the database path, and the exact bytes once one
	 * is written there.
	 */
	@Test
	public void legacyStorageGivesTheEarlierDatabaseBytes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(MainActivity.checkLegacyLocalStorage());
		File file = activity.getDatabasePath("jsb.sqlite");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, MainActivity.checkLegacyLocalStorage());
	}

	/**
	 * Work dispatched before focus is held, then runs in dispatch order once focus comes; after
	 * pause new work waits again until resume. Here 1 is queued before focus and runs together
	 * with 2, while 3 waits across the pause.
	 */
	@Test
	public void nativeEventsWaitForGlAndKeepTheirOrder() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final List<Integer> ran = new ArrayList<Integer>();
		SafeJNI.JavaToNativeDispatcher dispatcher = SafeJNI.INSTANCE.getJavaToNativeDispatcher();
		dispatcher.dispatch(() -> ran.add(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.isEmpty());
		controller.windowFocusChanged(true);
		dispatcher.dispatch(() -> ran.add(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList(1, 2), ran);
		controller.pause();
		dispatcher.dispatch(() -> ran.add(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList(1, 2), ran);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList(1, 2, 3), ran);
	}

	/**
	 * With Spanish as default, Play maps to Jugar and the true flag upper-cases it, while an
	 * unknown key comes back unchanged. For Japanese the English text is returned, line break
	 * included; a fresh activity is set up after each switch so it sees the new locale.
	 */
	@Test
	public void translateTriesDeviceLanguageThenEnglish() {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("es"));
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("Jugar", MainActivity.translate("Play", false));
			assertEquals("JUGAR", MainActivity.translate("Play", true));
			assertEquals("Missing", MainActivity.translate("Missing", false));
			Locale.setDefault(Locale.JAPANESE);
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("Well done!\nNext level", MainActivity.translate("Well done", false));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Calling hideSplash twice shows a second call is harmless: only the engine view is left in
	 * the content frame.
	 */
	@Test
	public void hideSplashLeavesTheEngineView() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.hideSplash();
		MainActivity.hideSplash();
		FrameLayout content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
	}

	/**
	 * The chooser must wrap an ACTION_SEND intent with one recipient; only the presence of a
	 * subject is checked, not its text.
	 */
	@Test
	public void openMailShowsSendMailChooser() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.openMail();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "info@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.hasExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Madrid must count as Europe while the Canary zone, though Spanish, must not.
	 */
	@Test
	public void isInEuropeReadsTheTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
			assertTrue(MainActivity.isInEurope());
			TimeZone.setDefault(TimeZone.getTimeZone("Atlantic/Canary"));
			assertFalse(MainActivity.isInEurope());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * EXTRA_SESSION is what marks the ACTION_VIEW intent as a Custom Tabs launch rather than a
	 * plain browser view.
	 */
	@Test
	public void openWebViewOpensACustomTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.openWebView("https://example.com/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/page"), intent.getData());
		assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
	}

	/**
	 * ShadowProcess records the kill instead of ending the test JVM, so wasKilled can check this
	 * process ID.
	 */
	@Test
	public void exitFromGameKillsTheProcess() {
		MainActivity.exitFromGame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * The Chartboost stub always declines the back press, so it must fall through to finishing the
	 * activity.
	 */
	@Test
	public void backFinishesWhenChartboostDoesNotTakeIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Immersive flags are set on resume; when the engine view reports the bars visible, a rehide
	 * follows after 2000 ms, so at 1999 ms the flags are still visible and one more millisecond
	 * restores the hidden value.
	 */
	@Test
	public void systemBarsAreHiddenOnResumeAndAgainAfterTheyShow() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		int hidden = decor.getSystemUiVisibility();
		assertTrue((hidden & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (hidden & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		activity.getGLSurfaceView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(hidden, decor.getSystemUiVisibility());
	}

	/**
	 * onNewIntent must store the new intent, so getIntent afterwards returns it rather than the
	 * launch intent.
	 */
	@Test
	public void newIntentBecomesTheIntent() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		controller.newIntent(intent);
		assertSame(intent, controller.get().getIntent());
	}
}
