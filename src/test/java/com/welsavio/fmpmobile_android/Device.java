package com.welsavio.fmpmobile_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The phone, as the tests use it: starts the app from the manifest's launcher intent and other screens from
 * the intents the app sends, taps views as a user does (past the app's one-click-a-second guard) and hands a
 * finished screen's result back to the screen that asked for it.
 */
class Device {

	final Context context = RuntimeEnvironment.getApplication();

	Device() {
		// Statics of the app outlive a test in Robolectric's class loader: start each test as a new process.
		Demo._globalSettings = null;
		Utility._lastClickTimeStamp = 0;
	}

	/** Starts the launcher activity the way Android does. */
	Activity launch() throws Exception {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Taps the view. */
	void click(View view) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
		view.performClick();
		idle();
	}

	/** Taps the visible view whose text is the given one. */
	void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view shows \"" + text + "\"");
		click(view);
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	void returnResult(Activity parent, Activity child) {
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
