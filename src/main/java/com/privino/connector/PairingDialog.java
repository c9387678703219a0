/*
 * Asks the user whether a host may pair: run builds and shows a dialog naming the host and PIN,
 * and each button press reports true for Allow or false otherwise to the listener. Being a
 * Runnable, it can be posted to the thread that is allowed to show dialogs.
 */
package com.privino.connector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.privino.mefconnector.R;

public class PairingDialog implements android.content.DialogInterface.OnClickListener, Runnable {
	
	AuthorizationListener listener;
	Context				context;
	String				pin;
	String				host;
	
	public PairingDialog(Context context, AuthorizationListener listener, String pin, String host) {
		this.listener = listener;
		this.context = context;
		this.pin = pin;
		this.host = host;
	}

	public void onClick(DialogInterface dialog, int which) {
		if ( which == DialogInterface.BUTTON_POSITIVE ) {
			listener.onAuthorizationResult(true);
		}
		else {
			listener.onAuthorizationResult(false);
		}
		dialog.cancel();
	}

	public void run() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The message is two localized pieces, with the host after the first and the PIN after the
		// second.
		builder.setMessage(context.getString(R.string.con_pin_authorize1) + host + context.getString(R.string.con_pin_authorize2) + pin)
			.setPositiveButton(context.getString(R.string.btn_allow), this)
			.setNegativeButton(context.getString(R.string.btn_deny), this);
		builder.show();
		
	}

}
