/*
 * Parcelable account row with six strings and three int flags. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so reordering one side breaks the other.
 * getName forms the lookup key.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account row of an AccountList.
 */
public class AccountEntry implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ParcelCreator();

	public String name;
	public String type;
	public String label;
	public String authority;
	public String dataSet;
	public String icon;
	public int supportsUpload;
	public int userVisible;
	public int syncable;

	/**
	 * Leaves every field null or 0 for the caller to fill in.
	 */
	public AccountEntry() {}

	public AccountEntry(Parcel in) {
		name = in.readString();
		type = in.readString();
		label = in.readString();
		authority = in.readString();
		dataSet = in.readString();
		icon = in.readString();
		supportsUpload = in.readInt();
		userVisible = in.readInt();
		syncable = in.readInt();
	}

	/**
	 * The key that AccountList.findByName looks up: name and type joined by a colon.
	 */
	public String getName() {
		// Example: name "a" and type "b" give "a:b", and a null name gives "null:b".
		return name + ":" + type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(type);
		out.writeString(label);
		out.writeString(authority);
		out.writeString(dataSet);
		out.writeString(icon);
		out.writeInt(supportsUpload);
		out.writeInt(userVisible);
		out.writeInt(syncable);
	}
}
