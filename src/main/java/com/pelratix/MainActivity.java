/*
 * Hosts a Cocos2d-x game and ties its native code to the Android activity lifecycle. Work headed
 * for native code arrives through processEvent. It waits in a queue while the GL surface is
 * inactive, then is flushed onto the GL thread once the activity resumes or regains focus. The
 * activity also shows a splash image until native code calls hideSplash, and loads a key/value
 * translation file from assets that the static translate method reads. It forwards lifecycle
 * events to SafeJNI, Chartboost and, outside "china" flavors, Facebook app events. It keeps the
 * system bars dimmed or hidden, depending on API level.
 */
package com.pelratix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.safejni.SafeJNI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint({ "NewApi", "Wakelock" })
public class MainActivity extends Cocos2dxActivity {
	static {
		// Both libraries load when the class is loaded, before any instance is created, so native
		// methods such as nativeCallback resolve.
		System.loadLibrary("safejni");
		System.loadLibrary("main");
	}
	// Static handle used by the static entry points; it is set in onCreate, so those methods need
	// an activity to have been created first.
	private static MainActivity instance;
	PowerManager.WakeLock mWakeLock;
	// Runnables held while glActive is false, guarded by this activity's monitor through the
	// synchronized methods.
	private ArrayList<Runnable> queuedEvents = new ArrayList<Runnable>();
	private boolean glActive = false;
	// Set by onPause and cleared by a focus loss, so onResume resumes GL only when focus never
	// dropped in between.
	private boolean hasBeenPausedButFocusWasNotLost = false;

	private ImageView splash;
	private HashMap<String, String> translations;

	// The static initializer already loads the native libraries, so this hook does nothing.
	@Override
	protected void onLoadNativeLibraries() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		final Cocos2dxGLSurfaceView view = super.onCreateView();
		view.setMultipleTouchEnabled(false);
		// Every Runnable SafeJNI sends toward native code goes through processEvent, so it waits
		// until the GL surface is active.
		SafeJNI.INSTANCE.setJavaToNativeDispatcher(new SafeJNI.JavaToNativeDispatcher() {
			@Override
			public void dispatch(Runnable r) {
				processEvent(r);
			}
		});

		addDimToolbarListener(view);
		return view;
	}

	private static final int WHATSAPP_REQUEST_CODE = 214325;
	private long whatsAppCallback = 0;
	private static native void nativeCallback(long callback);
	// WhatsApp results run the stored native callback once, whatever the resultCode, and zero the
	// pointer first so a repeated result cannot fire it twice; other request codes go to SafeJNI.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == WHATSAPP_REQUEST_CODE) {
			if (whatsAppCallback != 0) {
				final long callback = whatsAppCallback;
				whatsAppCallback = 0;
				processEvent(new Runnable() {
					@Override
					public void run() {
						nativeCallback(callback);
					}
				});
			}
		} else {
			SafeJNI.INSTANCE.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean useFacebook = true;
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered with SafeJNI and the static field before super.onCreate,
		// because the base class may create the GL view and reach code that uses them.
		SafeJNI.INSTANCE.setActivity(this);
		instance = this;

		useFacebook = !BuildConfig.FLAVOR.contains("china");
		if (useFacebook) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		super.onCreate(savedInstanceState);
		loadTranslations();


		// From API 17 the window flag keeps the screen on; older devices get a dim wake lock that
		// onResume acquires and onPause releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
		}

		FrameLayout layout = findViewById(android.R.id.content);
		splash = new ImageView(this);

		try {
			InputStream ims = getAssets().open("mainsplash.jpg");
			Drawable d = Drawable.createFromStream(ims, null);
			splash.setImageDrawable(d);
			ims.close();
		} catch (Exception e) { return; }
		

		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onPause(){
		if(mWakeLock != null){
			mWakeLock.release();	
		}
		super.onPause();
		if (useFacebook) {
			AppEventsLogger.deactivateApp(this);
		}
		Chartboost.onPause(this);
		SafeJNI.INSTANCE.onPause();
		// glActive drops so that events arriving while paused are queued rather than sent to a
		// paused GL view.
		hasBeenPausedButFocusWasNotLost = true;
		glActive = false;
	}

	@Override
	public void onResume(){
		dimAndroidToolbar();
		if(mWakeLock != null){
			mWakeLock.acquire();	
		}
		super.onResume();
		if (useFacebook) {
			AppEventsLogger.activateApp(this);
		}
		Chartboost.onResume(this);
		SafeJNI.INSTANCE.onResume();
		// The flag is still set only if focus was not lost since onPause, so no focus change will
		// come to resume GL; the resume happens here.
		if (hasBeenPausedButFocusWasNotLost) {
			hasBeenPausedButFocusWasNotLost = false;
			processResume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	    Chartboost.onStart(this);
	}

	@Override
	public void onStop() {
	    Chartboost.onStop(this);
	    super.onStop();
	}

	@Override
	public void onDestroy() {
		SafeJNI.INSTANCE.onDestroy();
	    Chartboost.onDestroy(this);
	    super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus resumes GL if it is still inactive, which covers the case where focus
		// loss cleared the pause flag.
		if (hasFocus) {
			// We are focussed and active again
			if(!glActive) {
				processResume();
			}
		} else {
			// We lost focus. We might have been paused before, but we forget it since we do not really know if we are paused
			hasBeenPausedButFocusWasNotLost = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Chartboost consumes the back press when it handles it, for example to close an ad, so
		// the activity is not finished.
		if (Chartboost.onBackPressed())
			return; 
		else
			super.onBackPressed();
	}

	@Override  
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it and not the launch intent.
		setIntent(intent);
	}

	// Candidates are tried in order and the first asset that opens wins. For example, flavor
	// "sentence_pro" with a French locale tries fr, then en, then Base.
	protected void loadTranslations() {
		translations = new HashMap<String, String>();

		// Decide what languages to try
		ArrayList<String> languages = new ArrayList<String>();
		final String flavor = BuildConfig.FLAVOR;
		if ("esaerak".equals(flavor)) languages.add("eu");
		if (flavor.contains("china")) languages.add("zh-Hans");

		String lang = Locale.getDefault().getLanguage();
		// A device language equal to "zh-Hans" is not added a second time here.
		if (!"zh-Hans".equals(lang)) languages.add(lang);

		languages.add("en");
		languages.add("Base");

		// For every try...
		InputStream file = null;
		AssetManager assets = getAssets();
		for (String l: languages) {
			try {
				file = assets.open("translations/" + l + ".txt");
			} catch (Exception e) { continue; }
			// assets.open throws when a file is missing, so reaching this line means a file opened
			// and the search stops.
			if (file != null) break;
		}
		if (file == null) return;

		// Load it as a dictionary file
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(file));

			String line;
		    while ((line = r.readLine()) != null) {
		    	int p = line.indexOf('=');
		    	if (p != -1) {
		    		String a = line.substring(0, p);
		    		String b = line.substring(p);
		    		// For the line "Play" = "Jugar"; the key takes the text between the first and
		    		// last quotes before '=' (Play). The value takes them from '=' on (Jugar).
		    		// Each literal backslash-n in the value becomes a newline.
		    		a = a.substring(a.indexOf('"') + 1, a.lastIndexOf('"'));
		    		b = b.substring(b.indexOf('"') + 1, b.lastIndexOf('"')).replace("\\n", "\n");
		    		translations.put(a, b);
		    	}
		    }
		} catch (Exception e) { e.printStackTrace(); }
		try { file.close(); } catch (Exception e) { }
	}

	// Falls back to the given text when no entry exists. For example, with "Play" mapped to
	// "Jugar" and uppercase true, the result is "JUGAR".
	public static String translate(String text, boolean uppercase) {
		String tr = instance.translations.get(text);
		if (tr != null) text = tr;
		if (uppercase) text = text.toUpperCase();
		return text;
	}

	static void exitFromGame() {
		// Ends the whole process at once, not just this activity.
		Process.killProcess(Process.myPid());
	}

	private void dimAndroidToolbar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			dimAndroidToolbarAndroid44();
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			dimAndroidToolbarAndroid4();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dimAndroidToolbarAndroid3();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dimAndroidToolbarAndroid3() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dimAndroidToolbarAndroid4() {
		// We have to force the re-compute of the visibility
		View decorView = getWindow().getDecorView();
		// Setting VISIBLE first makes the following LOW_PROFILE call register as a change.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void dimAndroidToolbarAndroid44() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addDimToolbarListener(View view) {
		view.setOnSystemUiVisibilityChangeListener
		(
			new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Only a fully visible state, with no flags set, triggers a re-dim, and it
					// runs after a 2000 ms delay on the thread that created the Handler.
					if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
						Runnable dimToolbarRunnable = new Runnable() {
							public void run() {
								dimAndroidToolbar();
							}
						};
						new Handler().postDelayed(dimToolbarRunnable, 2000);
					}
				}
			}
		);
	}

	// If glActive is set but no GL view exists, the event runs at once on the caller's thread.
	public synchronized void processEvent(Runnable event) {
		if (!glActive) {
			queuedEvents.add(event);
		} else {
			if (this.getGLSurfaceView() != null) {
				this.getGLSurfaceView().queueEvent(event);
			} else {
				event.run();
			}
		}
	}

	// glActive is set before the flush is queued, so new events go straight to the GL queue and
	// are not added to the list being flushed.
	private void processResume() {
		glActive = true;

		if (this.getGLSurfaceView() != null) {
			this.getGLSurfaceView().queueEvent(new Runnable() {
				public void run() {
					flushQueuedEvents();
				}
			});
		}
	}

	private synchronized void flushQueuedEvents() {
		if (queuedEvents.size() == 0) return;

		// The loop runs over a copy, and the queue is cleared only after every queued event has
		// run on the GL thread.
		ArrayList<Runnable> events = new ArrayList<Runnable>(queuedEvents);
		for (Runnable r : events) {
			r.run();
		}
		queuedEvents.clear();
	}


	// Runs on the UI thread, and the splash is nulled after removal, so repeated calls do nothing.
	public static void hideSplash() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance.splash != null) {
					instance.splash.setVisibility(View.INVISIBLE);
					FrameLayout layout = instance.findViewById(android.R.id.content);
					if (layout != null) layout.removeView(instance.splash);
					instance.splash = null;
				}
			}
		});
	}

	public static void openMail() {
		// Builds the mail chooser on the UI thread with a preset recipient and subject.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@mail.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, "Sentence Master Android");
				instance.startActivity(Intent.createChooser(intent, "Send mail"));
			}
		});
	}

	public static void shareWhatsApp(final String text, final long cbPointer) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If starting the activity fails, the callback is handed back as a cancelled
					// result.
					instance.whatsAppCallback = cbPointer;
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setPackage("com.whatsapp");
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setType("text/plain");
					instance.startActivityForResult(intent, WHATSAPP_REQUEST_CODE);
				} catch (Exception e) {
					instance.onActivityResult(WHATSAPP_REQUEST_CODE, RESULT_CANCELED, null);
				}
			}
		});
	}

	public static byte[] checkLegacyLocalStorage() {
		// Returns whatever RestoreUtils produces for this activity.
		return RestoreUtils.handleLegacyLocalStorage(instance);
	}

	public static boolean isInEurope() {
		String id = TimeZone.getDefault().getID();
		// This is a case-insensitive substring test on the time zone ID, so "Europe/Madrid"
		// returns true.
		return id.toLowerCase().contains("europe");
	}

	public static void openWebView(String url) {
		// Opens the URL in a Custom Tab launched from the current activity.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		builder.build().launchUrl(instance, Uri.parse(url));
	}
}
