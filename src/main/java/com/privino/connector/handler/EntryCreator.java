/*
 * Parcelable creator that rebuilds a LogEntry through LogEntry's Parcel constructor and allocates
 * LogEntry arrays; the raw Creator methods delegate to the typed ones.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

final class EntryCreator implements Parcelable.Creator {
	public LogEntry createEntry(final Parcel source) {
		return new LogEntry(source);
	}

	public LogEntry[] newEntryArray(final int size) {
		return new LogEntry[size];
	}

	@Override
	public Object createFromParcel(final Parcel source) {
		return createEntry(source);
	}

	@Override
	public Object[] newArray(final int size) {
		return newEntryArray(size);
	}
}
