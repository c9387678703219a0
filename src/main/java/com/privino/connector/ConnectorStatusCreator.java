/*
 * Parcelable creator for ConnectorStatus: the untyped createFromParcel and newArray delegate to
 * readFrom and allocate, which build a status from the parcel or a null-filled array.
 */
package com.privino.connector;

import android.os.Parcel;
import android.os.Parcelable;

final class ConnectorStatusCreator implements Parcelable.Creator {
	public ConnectorStatus readFrom(Parcel parcel) {
		return new ConnectorStatus(parcel);
	}

	public ConnectorStatus[] allocate(int count) {
		return new ConnectorStatus[count];
	}

	public Object createFromParcel(Parcel in) {
		return readFrom(in);
	}

	public Object[] newArray(int size) {
		return allocate(size);
	}
}
