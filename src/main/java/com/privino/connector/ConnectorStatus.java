/*
 * Parcelable message that the service carries to the screen in a Bundle. writeToParcel writes five
 * ints and then three strings, and the Parcel constructor reads them in the same order. A new
 * field must therefore go in at the same position on both sides.
 */
package com.privino.connector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status that ConnectorServiceState broadcasts to the screen. type says which fields count: 1
 * the connection state, 2 Bluetooth off, 3 a pairing request, 4 the clipboard history's size (in
 * state), 6 a value to show (in mode).
 */
public class ConnectorStatus implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ConnectorStatusCreator();

	int type;
	int state;
	int mode;
	int option;
	int allowed;
	String pin;
	String pcName;
	String info;

	ConnectorStatus(int type, int state, int mode, int option, int allowed, String pin,
			String pcName, String info) {
		this.type = type;
		this.state = state;
		this.mode = mode;
		this.option = option;
		this.allowed = allowed;
		this.pin = pin;
		this.pcName = pcName;
		this.info = info;
	}

	ConnectorStatus(Parcel in) {
		// Java evaluates arguments from left to right, so these reads follow the write order.
		this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
				in.readString(), in.readString(), in.readString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(state);
		out.writeInt(mode);
		out.writeInt(option);
		out.writeInt(allowed);
		out.writeString(pin);
		out.writeString(pcName);
		out.writeString(info);
	}
}
