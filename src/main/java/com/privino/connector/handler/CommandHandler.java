/*
 * Reads requests from one stream, runs them and writes the replies on the same connection, as a
 * Runnable on its own thread. Subclasses supply the streams, the close action and the protocol
 * version. run decodes bytes into a ResultNode with StreamDecoder, and each complete request
 * passes through handle and execute to become a reply. send is synchronized on this handler, so
 * events from other threads and replies are each written whole. Until setAuthorized(true), only
 * hello and authorize are served.
 */
package com.privino.connector.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.ClipboardManager;

import com.privino.connector.CameraActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serves the PC's commands on one connection. A request is a node whose first value is the
 * command's name; the reply is a node whose first value is a result code. Events are pushed as
 * nodes whose first value is their name.
 */
public abstract class CommandHandler implements Runnable {

	Command command;
	/**
	 * Set from other threads and read by the connection thread, hence volatile.
	 */
	volatile boolean authorized;
	volatile boolean running;
	String guid;
	OutputStream output;

	public CommandHandler(Command command) {
		this.command = command;
		// Each handler gets a new random GUID, which run sends at once to a peer that is already
		// authorized.
		guid = UUID.randomUUID().toString();
	}

	protected abstract InputStream openInputStream() throws IOException;

	protected abstract OutputStream openOutputStream() throws IOException;

	protected abstract void onStreamClosed() throws IOException;

	protected abstract int getProtocolVersion();

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Ends the loop and closes the stream, so that a blocked read returns.
	 */
	public void stop() {
		running = false;
		try {
			onStreamClosed();
		} catch (IOException e) {
		}
	}

	public void setSmsResult(int code) {
		ResultNode event = new ResultNode(null);
		event.addString("sms");
		event.addInt(code);
		send(event);
	}

	public void setResult(int code, String text) {
		ResultNode event = new ResultNode(null);
		event.addString("result");
		event.addInt(code);
		event.addString(text);
		send(event);
	}

	public void resendGuid() {
		ResultNode event = new ResultNode(null);
		event.addString("guid");
		event.addString(guid);
		send(event);
	}

	/**
	 * Writes one node whole and flushes it. Replies and events never interleave.
	 */
	synchronized void send(ResultNode node) {
		// Events sent before run has opened the stream are dropped.
		if (output == null) {
			return;
		}
		try {
			node.writeTo(output);
			// output is buffered, so without the flush a reply could stay unsent while the peer
			// waits for it.
			output.flush();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		running = true;
		try {
			InputStream input = openInputStream();
			// output is assigned under the same lock that send takes, so send sees either null or
			// the finished stream.
			synchronized (this) {
				output = new BufferedOutputStream(openOutputStream());
			}
			if (authorized) {
				resendGuid();
			}
			ResultNode request = new ResultNode(null);
			// The decoder fills request in place, and handleByte returns true once a whole request
			// has been read.
			StreamDecoder decoder = new StreamDecoder(request);
			while (running) {
				int data = input.read();
				if (data < 0) {
					break;
				}
				if (decoder.handleByte(data)) {
					send(handle(request));
					// The same node is reused for the next request, so handle must not keep a
					// reference to it.
					request.clear();
				}
			}
		} catch (IOException e) {
		}
		// End of stream, an IOException or running set to false all end here, and stop closes the
		// stream.
		stop();
	}

	ResultNode handle(ResultNode request) {
		// An empty request gives the name "", which gets code 5 when unauthorized and code 1 once
		// authorized.
		String name = request.childCount() > 0 ? request.getChild(0).value : null;
		if (name == null) {
			name = "";
		}
		ResultNode reply = new ResultNode(null);
		ConnectionWorker worker = command.getConnection();
		ReportSink sink = worker.createSink();
		// The sink sees every command name, including the ones rejected below.
		sink.onCommand(name);
		// Example: "clipboard" before authorization gets a reply holding only 5.
		if (!authorized && !name.equals("hello") && !name.equals("authorize")) {
			reply.addInt(5);
			return reply;
		}
		try {
			execute(name, request, reply, worker, sink);
		} catch (RuntimeException e) {
			reply = new ResultNode(null);
			reply.addInt(87);
			reply.addString(e.toString());
		}
		return reply;
	}

	void execute(String name, ResultNode request, ResultNode reply, ConnectionWorker worker,
			ReportSink sink) {
		Context context = worker.getContext();
		// Only protocol version 1 sets the usb flag that the package commands receive.
		boolean usb = getProtocolVersion() == 1;
		// package, install and uninstall write their whole reply themselves, so they return before
		// the default code 0 is added.
		if (name.equals("package")) {
			PackageCommands.newInstance().getPackageDetails(request, reply, context);
			return;
		}
		if (name.equals("install")) {
			PackageCommands.newInstance().handleInstallCommand(request, reply, context, usb);
			return;
		}
		if (name.equals("uninstall")) {
			PackageCommands.requestUninstall(request, reply, context, usb);
			return;
		}
		// Every other command starts with code 0, and failures replace it through setCode.
		reply.addInt(0);
		if (name.equals("hello")) {
			sink.setPcName(argument(request, 1));
			sink.setInfo(argument(request, 2));
			// Example reply to hello: 0, then the protocol version, the version name and the
			// version code.
			reply.addInt(getProtocolVersion());
			reply.addString(worker.getVersionName());
			reply.addInt(worker.getVersionCode());
		} else if (name.equals("authorize")) {
			sink.requestAuthorization(argument(request, 1), argument(request, 2));
		} else if (name.equals("pin")) {
			sink.setPin(argument(request, 1));
		} else if (name.equals("state")) {
			// state, mode, result and api parse their arguments as ints.
			sink.setState(intArgument(request, 1));
		} else if (name.equals("mode")) {
			sink.setMode(intArgument(request, 1), intArgument(request, 2));
		} else if (name.equals("result")) {
			sink.showResult(intArgument(request, 1));
		} else if (name.equals("api")) {
			worker.setApiLevel(intArgument(request, 1));
		} else if (name.equals("obex")) {
			reply.addInt(command.getObexPort());
		} else if (name.equals("packages")) {
			PackageCommands.newInstance().listInstalledPackages(request, reply, context);
		} else if (name.equals("syncadapters")) {
			AccountListing.writeSyncAdapters(reply, context);
		} else if (name.equals("authenticators")) {
			AccountListing.writeAuthenticators(request, reply, context);
		} else if (name.equals("accounts")) {
			AccountListing.writeAccounts(reply, context);
		} else if (name.equals("accountentries")) {
			AccountListing.writeAccountEntries(request, reply, context);
		} else if (name.equals("smsapp")) {
			// With an argument this sets the default SMS package; without one it replies with the
			// current package.
			if (request.childCount() > 1) {
				DefaultSmsHelper.getInstance().setDefaultSmsPackage(context, argument(request, 1));
			} else {
				reply.addString(DefaultSmsHelper.getInstance().getDefaultSmsPackage(context));
			}
		} else if (name.equals("sms")) {
			// The reply is code 0 straight away, and the send result arrives later as the sms
			// event.
			sendSms(context, argument(request, 1), argument(request, 2));
		} else if (name.equals("bluetooth")) {
			bluetooth(request, reply);
		} else if (name.equals("btdevices")) {
			Iterable devices = BluetoothFacade.getPairedDevices();
			if (devices == null) {
				setCode(reply, 5);
			} else {
				for (Object item : devices) {
					DeviceInfo device = (DeviceInfo) item;
					ResultNode child = reply.newChild();
					child.addString(device.name);
					child.addString(device.address);
					child.addInt(device.bondState);
				}
			}
		} else if (name.equals("dir")) {
			File dir = StorageDirectories.getPublicDirectory(argument(request, 1));
			if (dir == null) {
				setCode(reply, 2);
			} else {
				reply.addString(dir.getPath());
			}
		} else if (name.equals("scan")) {
			// A null result from awaitScan(5000) gives code 2.
			Uri uri = new MediaScanner(context, argument(request, 1)).awaitScan(5000);
			if (uri == null) {
				setCode(reply, 2);
			} else {
				reply.addString(uri.toString());
			}
		} else if (name.equals("device")) {
			reply.addInt(AndroidCompat.getApiLevel());
			reply.addInt(Platform.getArchCode());
			// The battery and signal values are whatever the worker last stored.
			reply.addInt(worker.batteryLevel);
			reply.addInt(worker.batteryScale);
			reply.addInt(worker.plugged);
			reply.addInt(worker.signalLevel);
			reply.addInt(worker.signalScale);
			reply.addInt(CellLimits.getLacLimit());
			reply.addInt(CellLimits.getCellIdLimit());
		} else if (name.equals("clipboard")) {
			ClipboardManager clipboard = worker.getClipboard();
			if (request.childCount() > 1) {
				String text = argument(request, 1);
				clipboard.setText(text);
				// Text that is set is also added to the worker's history, and the new size is
				// broadcast so the screen's history button follows it.
				worker.getHistory().add(text);
				sink.setHistorySize(worker.getHistory().size());
			} else {
				CharSequence text = clipboard.getText();
				reply.addString(text == null ? "" : text.toString());
			}
		} else if (name.equals("photo")) {
			Intent intent = new Intent(context, CameraActivity.class);
			// The camera index defaults to 0. The reply only confirms the start, and
			// CameraActivity sends its outcome to ConnectorService as message 9.
			intent.putExtra("camera", request.childCount() > 1 ? intArgument(request, 1) : 0);
			// NEW_TASK is required to start an activity from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// Unknown names get code 1.
			setCode(reply, 1);
		}
	}

	void bluetooth(ResultNode request, ResultNode reply) {
		String mode = request.childCount() > 1 ? argument(request, 1) : "";
		if (mode.equals("on")) {
			// The return value of enableBluetooth becomes the reply code.
			setCode(reply, BluetoothFacade.enableBluetooth());
		} else if (mode.equals("off")) {
			setCode(reply, BluetoothFacade.disableBluetooth());
		} else {
			Boolean enabled = BluetoothFacade.isBluetoothEnabled();
			// A null from isBluetoothEnabled gives code 5.
			if (enabled == null) {
				setCode(reply, 5);
			} else {
				reply.addInt(enabled.booleanValue() ? 1 : 0);
			}
		}
	}

	/**
	 * Sends the text; SmsSentReceiver gets the sent broadcast and its code comes back as the "sms"
	 * event.
	 */
	void sendSms(Context context, String address, String text) {
		Intent sent = new Intent("com.privino.connector.SMS_SENT");
		// setPackage limits delivery to this app's receivers, and the extras give the receiver the
		// text and the address.
		sent.setPackage(context.getPackageName());
		sent.putExtra("com.privino.connector.SMS_SENT_MSG", text);
		sent.putExtra("com.privino.connector.SMS_SENT_ADDR", address);
		// With request code 0 and FLAG_UPDATE_CURRENT, each send replaces the extras of the
		// previous pending intent.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, sent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(address, null, text, pending, null);
	}

	/**
	 * Replaces the success code that the reply starts with.
	 */
	static void setCode(ResultNode reply, int code) {
		// Any values already added are cleared too; for example, a reply of [0] becomes [2] after
		// setCode(reply, 2).
		reply.clear();
		reply.addInt(code);
	}

	static String argument(ResultNode request, int index) {
		// Child 0 is the command name, so arguments start at index 1.
		return request.getChild(index).value;
	}

	static int intArgument(ResultNode request, int index) {
		return Integer.parseInt(argument(request, index));
	}
}
