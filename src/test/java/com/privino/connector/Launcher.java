package com.privino.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: plays the phone around the app under Robolectric. It binds ConnectorService, launches
 * ConnectorActivity as the home screen would and keeps the main looper running. It prints the
 * ports, then the screen whenever it changes; "click X" on standard input taps the button, dialog
 * button, menu item or view whose text or id name is X (a view without text: its class name). The
 * end of input stops it.
 * Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	static final String END = "\u0000end";

	final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	String lastScreen = "";
	String lastToast;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// What every phone has: mounted external storage, and a list of sync adapters.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
		ConnectorService service = bindService(app).get();
		launch(new Intent(app, ConnectorActivity.class));
		Object server = field(service.serviceState, "server");
		System.out.println("command port: " + field(server, "ssePort") + " (TCP, all interfaces)");
		System.out.println("OBEX port: " + field(server, "obexPort")
				+ " (opened by the PC's \"obex\" command, which answers the port)");

		LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) {
					input.add(line);
				}
			} catch (Exception e) {
			}
			input.add(END);
		});
		reader.setDaemon(true);
		reader.start();

		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			followActivities(app);
			printScreen();
			String line = input.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (line == null) {
				continue;
			}
			if (line.equals(END)) {
				break;
			}
			if (line.startsWith("click ")) {
				System.out.println(click(line.substring(6).trim()) ? "clicked" : "nothing to click: " + line);
			}
		}
		System.exit(0);
	}

	/**
	 * Robolectric creates no bound service: build it and hand its binder to every bindService.
	 */
	static ServiceController<ConnectorService> bindService(Application app) {
		Intent intent = new Intent(app, ConnectorService.class);
		ServiceController<ConnectorService> service = Robolectric.buildService(ConnectorService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ConnectorService.class), service.get().onBind(intent));
		return service;
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	void launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!activities.isEmpty()) {
			top().pause();
		}
		activities.add(Robolectric.buildActivity(type, intent).setup());
	}

	ActivityController<? extends Activity> top() {
		return activities.get(activities.size() - 1);
	}

	/**
	 * Launches the app's own activities as the phone would; prints the others (settings,
	 * installer). A finished activity is closed and the one below it resumed.
	 */
	void followActivities(Application app) throws Exception {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("starts " + next.getComponent().getShortClassName());
				launch(next);
			} else {
				System.out.println("starts outside the app: " + next);
			}
		}
		while (!activities.isEmpty() && top().get().isFinishing()) {
			ActivityController<? extends Activity> done = activities.remove(activities.size() - 1);
			done.pause().stop().destroy();
			System.out.println("closed " + done.get().getLocalClassName());
			if (activities.isEmpty()) {
				System.out.println("the app has no screen left");
			} else {
				top().resume();
			}
		}
	}

	static Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	void printScreen() {
		StringBuilder screen = new StringBuilder();
		if (!activities.isEmpty()) {
			screen.append("screen ").append(top().get().getLocalClassName()).append(":\n");
			texts(top().get().getWindow().getDecorView(), screen);
		}
		Dialog dialog = openDialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			CharSequence title = shadowOf(alert).getTitle();
			screen.append("dialog: ").append(title == null ? "" : title).append("\n");
			CharSequence message = shadowOf(alert).getMessage();
			if (message != null) {
				screen.append("  ").append(message).append("\n");
			}
			Adapter adapter = alert.getListView() == null ? null : alert.getListView().getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				screen.append("  - ").append(adapter.getItem(i)).append("\n");
			}
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					screen.append("  [").append(button.getText()).append("]\n");
				}
			}
		}
		String text = screen.toString();
		if (!text.equals(lastScreen)) {
			lastScreen = text;
			System.out.print(text);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
			lastToast = toast;
			System.out.println("toast: " + toast);
		}
	}

	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				out.append(view instanceof Button ? "  [" : "  ").append(text.toString().replace("\n", "\n  "))
						.append(view instanceof Button ? (view.isEnabled() ? "]" : "] (disabled)") : "")
						.append("\n");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	boolean click(String name) {
		Dialog dialog = openDialog();
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && name.contentEquals(button.getText())) {
					return button.performClick();
				}
			}
		}
		if (activities.isEmpty()) {
			return false;
		}
		Activity activity = top().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (name.contentEquals(item.getTitle())) {
				return shadowOf(activity).clickMenuItem(item.getItemId());
			}
		}
		View view = find(activity.getWindow().getDecorView(), name);
		return view != null && view.performClick();
	}

	static View find(View view, String name) {
		if (view.getId() != View.NO_ID && view.getId() > 0) {
			try {
				if (name.equals(view.getResources().getResourceEntryName(view.getId()))) {
					return view;
				}
			} catch (RuntimeException e) {
			}
		}
		if (view instanceof TextView ? name.contentEquals(((TextView) view).getText())
				: name.equals(view.getClass().getSimpleName())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
