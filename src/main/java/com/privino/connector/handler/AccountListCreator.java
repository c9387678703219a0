/*
 * Recreates AccountList objects from a parcel for AccountList.CREATOR; the untyped Creator methods
 * delegate to typed helpers that build the list or an empty array of the requested size.
 */
package com.privino.connector.handler;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountListCreator implements Parcelable.Creator {
    public AccountList createAccountList (Parcel in) {
        return new AccountList(in);
    }

    public AccountList[] newAccountListArray (int size) {
        return new AccountList[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createAccountList(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newAccountListArray(size);
    }
}
