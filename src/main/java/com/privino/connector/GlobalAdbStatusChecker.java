/*
 * From Android 4.2, reads the global ADB_ENABLED setting and reports ADB disabled only when it is
 * exactly "0"; a missing setting counts as enabled.
 */
package com.privino.connector;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class GlobalAdbStatusChecker extends AdbConnectionHandler {

	@Override
	boolean isAdbDisabled(ContentResolver resolver) {
		return ( "0".equals( Settings.Global.getString(resolver, Settings.Global.ADB_ENABLED) ) );
	}

}
