/*
 * Holds an ordered, parcelable collection of AccountEntry objects that AccountListing fills and
 * callers iterate; findByName scans it for a single entry by name.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Vector;

public class AccountList implements Parcelable, Iterable {
    Vector entries = new Vector();

    public AccountList() {}

    /**
     * Reads the entries with AccountEntry's class loader, mirroring the writeList in writeToParcel
     * so the order survives the round trip.
     */
    AccountList(Parcel in) {
        in.readList(entries, AccountEntry.class.getClassLoader());
    }

    /**
     * Linear scan that returns the first entry whose name equals want_name; a null name matches
     * only a null want_name, and no match returns null.
     */
    public AccountEntry findByName(String want_name) {
        for (Object item : entries) {
            AccountEntry entry = (AccountEntry)item;
            String entryName = entry.getName();
            if ((entryName == null ? want_name == null : entryName.equals(want_name))) {
                return entry;
            }
        }
        return null;
    }

    public void add(AccountEntry accountEntry) {
        entries.add(accountEntry);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Iterator iterator() {
        return entries.iterator();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(entries);
    }

    public static final Parcelable.Creator CREATOR = new AccountListCreator();
}
