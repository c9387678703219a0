/*
 * Shows the USB screen, with text that depends on whether USB debugging is on. create picks this
 * class or GlobalAdbStatusChecker by API level. setup inflates the layout, lets the activity bind
 * its views, and then sets the user text from isAdbDisabled.
 */
package com.privino.connector;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.privino.connector.handler.AndroidCompat;
import com.privino.mefconnector.R;

/**
 * The USB screen. The PC reaches the phone through adb port forwarding, so USB debugging must be
 * on.
 */
class AdbConnectionHandler extends ConnectorPanel {

	/**
	 * Settings.Global holds the setting from API 17.
	 */
	static AdbConnectionHandler create() {
		return AndroidCompat.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR1
				? new GlobalAdbStatusChecker() : new AdbConnectionHandler();
	}

	public void setup(ConnectorActivity activity) {
		activity.setContentView(R.layout.con_main_usb);
		// initViews must run after setContentView, because it looks up userView in the layout that
		// was just set.
		activity.initViews();
		activity.userView.setText(isAdbDisabled(activity.getContentResolver())
				? R.string.con_usb_debugging_off : R.string.con_usb_debugging_on);
	}

	/**
	 * True when the setting is "0", that is when USB debugging is off.
	 */
	boolean isAdbDisabled(ContentResolver resolver) {
		// A missing setting gives null, which does not equal "0", so it counts as enabled.
		return "0".equals(Settings.Secure.getString(resolver, Settings.Secure.ADB_ENABLED));
	}
}
