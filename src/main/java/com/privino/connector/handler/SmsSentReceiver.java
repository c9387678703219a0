/*
 * Handles the SMS-sent broadcast registered in ConnectionWorker.attach. On success it records the
 * message in the sent SMS content provider, and it passes the result code over SSE to the server
 * whenever one exists.
 */
package com.privino.connector.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class SmsSentReceiver extends BroadcastReceiver {

	final ConnectionWorker worker;

	SmsSentReceiver(ConnectionWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int code = getResultCode();
		if (code == Activity.RESULT_OK) {
			String msg = intent.getStringExtra("com.privino.connector.SMS_SENT_MSG");
			// Nothing is stored when the broadcast carries no message text.
			if (msg != null) {
				ContentValues values = new ContentValues();
				values.put("address", intent.getStringExtra("com.privino.connector.SMS_SENT_ADDR"));
				values.put("body", msg);
				worker.getContext().getContentResolver().insert(
						Uri.parse("content://sms/sent"), values);
			}
		}
		if (worker.server != null) {
			worker.server.sendSseCode(code);
		}
	}

}
