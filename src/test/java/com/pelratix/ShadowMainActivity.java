/*
 * Robolectric shadow that replaces MainActivity's static nativeCallback with one recording each
 * callback id in a shared list, so tests can count deliveries.
 */
package com.pelratix;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
	static final List<Long> callbacks = new ArrayList<Long>();

	@Implementation
	protected static void nativeCallback(long callback) {
		callbacks.add(callback);
	}
}
