/*
 * Rebuilds RecentLog objects from a Parcel for Android's Parcelable machinery, with the untyped
 * Creator methods passing straight through to the typed ones.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

final class RecentLogCreator implements Parcelable.Creator {
	public RecentLog createLog(final Parcel source) {
		return new RecentLog(source);
	}

	public RecentLog[] newLogArray(final int size) {
		return new RecentLog[size];
	}

	@Override
	public Object createFromParcel(final Parcel source) {
		return createLog(source);
	}

	@Override
	public Object[] newArray(final int size) {
		return newLogArray(size);
	}
}
