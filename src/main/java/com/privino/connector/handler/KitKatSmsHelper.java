/*
 * Reads and changes the default SMS app through the Telephony APIs of API level 19 and up. This
 * app's own package and an empty name count as the same choice: reads report this app as empty,
 * and an empty request asks for this app.
 */
package com.privino.connector.handler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatSmsHelper extends DefaultSmsHelper {

	@Override
	public String getDefaultSmsPackage(Context ctx) {
		String result = Telephony.Sms.getDefaultSmsPackage(ctx);
		// No default app and this app being the default both come back as an empty string.
		if (result == null || result.equals(ctx.getPackageName())) {
			result = "";
		}
		return result;
	}

	@Override
	public void setDefaultSmsPackage(Context ctx, String p) {
		Intent intent = createChangeIntent(ctx, p);
		// NEW_TASK lets the system prompt start from a context that is not an Activity, such as a
		// service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	Intent createChangeIntent(Context ctx, String p) {
		if (p == null || p.length() == 0)
			p = ctx.getPackageName();
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, p);
		return intent;
	}

}
