package com.welsavio.fmpmobile_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone, as the tests use it: starts the app from the manifest's launcher intent and other screens from
 * the intents the app sends, taps views as a user does (past the app's one-click-a-second guard) and hands a
 * finished screen's result back to the screen that asked for it.
 */
class Device {

	final Context context = RuntimeEnvironment.getApplication();
	/** The screens shown, each under the next: the top one is resumed, those under it stopped. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	Device() {
		// Statics of the app and its libraries outlive a test in Robolectric's class loader: start each test as
		// a new process.
		Demo._globalSettings = null;
		Utility._lastClickTimeStamp = 0;
		try { // the file provider keeps the folders of the first test's device
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity the way Android does. */
	Activity launch() throws Exception {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Starts the screen that the parent asked for with startActivityForResult. */
	Activity next(Activity parent) throws Exception {
		return start(shadowOf(parent).getNextStartedActivityForResult().intent);
	}

	/**
	 * A fresh install tries the demo: the launcher, Demo's "Try the Demo", the e-mail on Nag, then the first
	 * sync with the office server. Returns the main menu.
	 */
	Activity tryDemo() throws Exception {
		Activity main = launch();
		Activity demo = next(main);
		click(demo, "Try the Demo");
		Activity nag = next(demo);
		type(nag, R.id.txtEmail, "foreman@example.com");
		click(nag, "OK");
		waitUntil("Nag to finish", nag::isFinishing);
		returnResult(demo, nag);
		returnResult(main, demo);
		waitForWork();
		return main;
	}

	/** A fresh install logs in to a company: Demo's "Log In", Login's fields and OK, then the first sync. */
	Activity logIn(String customerID, String serialNumber, String employeeID, String password) throws Exception {
		Activity main = launch();
		Activity demo = next(main);
		click(demo, "Log In");
		returnResult(main, demo);
		Activity login = next(main);
		type(login, R.id.txtCustomerID, customerID);
		type(login, R.id.txtSerialNumber, serialNumber);
		type(login, R.id.txtEmployeeID, employeeID);
		type(login, R.id.txtPassword, password);
		click(login, "OK");
		waitForWork();
		if (login.isFinishing()) {
			returnResult(main, login);
			waitForWork();
		}
		return login.isFinishing() ? main : login;
	}

	/** Types the text into the field. */
	void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits while the app shows a progress dialog (a sync, a transfer, a log-in). */
	void waitForWork() {
		waitUntil("the app's work to end", () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog && dialog.isShowing())
					return false;
			return true;
		});
	}

	/** Waits until no background thread runs code of the class (or its inner classes). */
	void waitForThreadsOf(Class<?> type) {
		waitUntil(type.getSimpleName() + "'s background work", () -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
				if (thread.getKey() != Thread.currentThread()) {
					if (thread.getValue().length == 0 && !thread.getKey().isDaemon())
						return false; // started, and not yet running any code
					for (StackTraceElement frame : thread.getValue())
						if (frame.getClassName().startsWith(type.getName()))
							return false;
				}
			return true;
		});
		idle();
	}

	/** Runs the main thread while the app's background threads work, until the condition holds. */
	void waitUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			pause();
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/**
	 * Creates, starts and resumes the activity that the intent names, over the screen on top, which is paused
	 * before and stopped after; a finished screen on top goes first.
	 */
	@SuppressWarnings("unchecked")
	Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		while (!screens.isEmpty() && screens.get(screens.size() - 1).get().isFinishing())
			screens.remove(screens.size() - 1).pause().stop().destroy();
		ActivityController<? extends Activity> under = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (under != null)
			under.pause();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		if (under != null)
			under.stop();
		idle();
		return screen.get();
	}

	/** Taps the view. */
	void click(View view) {
		Utility._lastClickTimeStamp = 0; // a user taps less often than once a second
		view.performClick();
		idle();
	}

	/** Taps the visible view whose text is the given one. */
	void click(Activity activity, String text) {
		View view = null;
		for (int wait = 0; view == null && wait < 250; wait++) { // the screen may still be loading
			view = find(activity.getWindow().getDecorView(), text);
			if (view == null && scrollTo(activity.getWindow().getDecorView(), text))
				view = find(activity.getWindow().getDecorView(), text);
			if (view == null)
				pause();
		}
		if (view == null)
			throw new AssertionError("no view shows \"" + text + "\"");
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent())
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				Utility._lastClickTimeStamp = 0;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
		click(view);
	}

	/** Taps the entry of the main menu's popup menu that shows the text. */
	void menu(String text) {
		View view = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		if (view == null)
			throw new AssertionError("the menu shows no \"" + text + "\"");
		click(view);
	}

	/** Taps the button of the dialog on top that shows the text. */
	void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no dialog shows \"" + text + "\"");
		click(view);
	}

	/**
	 * Hands the finished child's result to the parent that started it for a result. As on a phone, the finished
	 * screen on top is paused, the screen under it restarted, given the result and resumed, and the finished
	 * screens stopped and destroyed.
	 */
	void returnResult(Activity parent, Activity child) {
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		ActivityController<? extends Activity> front = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		List<ActivityController<? extends Activity>> gone = new ArrayList<>();
		for (int i = screens.size() - 1; i >= 0; i--) // the finished screens on top, and the child wherever it is
			if (screens.get(i).get() == child || (i == screens.size() - 1 && screens.get(i).get().isFinishing()))
				gone.add(screens.remove(i));
		ActivityController<? extends Activity> under = gone.contains(front) && !screens.isEmpty() ? screens.get(screens.size() - 1) : null;
		if (gone.contains(front))
			front.pause();
		if (under != null)
			under.restart();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (under != null)
			under.resume();
		for (ActivityController<? extends Activity> screen : gone)
			(screen == front ? screen.stop() : screen).destroy();
		idle();
	}

	void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls a list to the entry with the text when the list holds one that is not on the screen. */
	private boolean scrollTo(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					list.setSelection(i);
					idle();
					return true;
				}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (scrollTo(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** The texts of the dialogs that show now. */
	static String dialogText() {
		StringBuilder text = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				text.append(allText(dialog.getWindow().getDecorView()));
		return text.toString();
	}

	/** Every text the view and the views in it show, a line each. */
	static String allText(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(allText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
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
