/*
 * Holds one line of text for a RecentLog and carries it across a Parcel as a single string.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text entry of a RecentLog.
 */
public class LogEntry implements Parcelable {

	public static final Parcelable.Creator CREATOR = new EntryCreator();

	String text;

	public LogEntry(String text) {
		this.text = text;
	}

	/**
	 * Reads the one string that writeToParcel writes, so the two must stay in step.
	 */
	public LogEntry(Parcel source) {
		text = source.readString();
	}

	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
	}
}
