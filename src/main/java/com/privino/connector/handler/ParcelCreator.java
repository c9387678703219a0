package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
	public AccountEntry createItem(Parcel parcel) {
		return new AccountEntry(parcel);
	}
	
	public AccountEntry[] newItemArray(int size) {
		return new AccountEntry[size];
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createItem(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return newItemArray(size);
	}
}
