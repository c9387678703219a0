/*
 * Parcelable list of recent log lines, kept as LogEntry objects in a Vector and written to and
 * read from a Parcel as a list.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class RecentLog implements Parcelable {

	public static final Parcelable.Creator CREATOR = new RecentLogCreator();

	Vector entries = new Vector();

	public RecentLog() {}

	public RecentLog(Parcel source) {
		source.readList(entries, LogEntry.class.getClassLoader());
	}

	public int size() {
		return entries.size();
	}

	public String getEntry(int index) {
		return ((LogEntry) entries.elementAt(index)).getText();
	}

	public void add(final String entry) {
		// Drops the oldest entry once there are 10, so after adding to a full log the size stays
		// 10.
		if (entries.size() >= 10) {
			entries.remove(0);
		}
		entries.add(new LogEntry(entry));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(entries);
	}
}
