/*
 * Builds the list of accounts a client can choose for a content authority, and writes it into
 * ResultNode children along with sync adapters, authenticators and raw accounts. collectAccounts
 * first turns each contacts settings row into an AccountEntry, but only for the contacts
 * authority. It then appends AccountManager accounts, adding authenticator labels, Base64 PNG
 * icons and sync adapter capability flags to both kinds of entry. writeAccountEntries calls
 * collectAccounts and flattens each entry in a fixed field order. Every method queries live system
 * services, so results follow the accounts present at call time.
 */
package com.privino.connector.handler;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.privino.mefconnector.R;

import java.io.ByteArrayOutputStream;

/**
 * Only static helpers; no state is kept between calls.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class AccountListing {
    /**
     * Returns contacts-provider rows first, and only when authority is the contacts authority,
     * then AccountManager accounts. An empty authority keeps every account and lets any sync
     * adapter of the account's type supply its flags.
     */
    public static AccountList collectAccounts(Context context, String authority) {
        AccountManager am = AccountManager.get(context);

        AuthenticatorDescription[] descriptions =
                am.getAuthenticatorTypes();
        PackageManager pm = context.getPackageManager();
        SyncAdapterType[] sync_adapters = ContentResolver.getSyncAdapterTypes();
        AccountList entries = new AccountList();

        ContentResolver cr = context.getContentResolver();
        if ("com.android.contacts".equals(authority)) {
            Cursor cursor = cr.query(ContactsContract.Settings.CONTENT_URI, new String[0], "", null, "");

            int col_account_name = cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_NAME);
            int col_account_type = cursor.getColumnIndex(ContactsContract.Settings.ACCOUNT_TYPE);
            // DATA_SET may be absent from the cursor; getColumnIndex then gives -1 and the data
            // set stays empty.
            int col_data_set = cursor.getColumnIndex(ContactsContract.Settings.DATA_SET);

            if (cursor.moveToFirst()) do {
                boolean syncable = false;
                String name = cursor.getString(col_account_name);

                String type = cursor.getString(col_account_type);
                // A null type is treated as empty so the suffix checks below cannot throw.
                if (type == null) {
                    type = "";
                }
                // Profile rows are never listed; continue still evaluates the while condition, so
                // the cursor advances.
                if (type.endsWith(".my_profile")) {
                    continue;
                }

                String data_set = "";
                if (col_data_set != -1) {
                    data_set = cursor.getString(col_data_set);
                }

                String label = name;
                // The label falls back to the account name unless the type marks phone or SIM
                // storage. For example, a type ending in .sim2 gets the SIM2 string, and because
                // it does not end in .sim it also skips the SIM-state check below.
                if (type.endsWith(".phone") || type.equals("com.htc.android.pcsc")) {
                    label = context.getString(R.string.con_account_PhoneMemory);
                }
                else if (type.endsWith(".sim")) {
                    label = context.getString(R.string.con_account_SIM);
                }
                else if (type.endsWith(".sim2")) {
                    label = context.getString(R.string.con_account_SIM2);
                }
                // Rows with a non-empty data set start out as not uploadable.
                boolean uploadingSupported = !(data_set != null && data_set.length() > 0) && !type.endsWith(".my_profile");
                boolean userVisible = true;
                // For SIM storage, uploads are refused unless the SIM is ready; if reading the
                // telephony state throws, the row is dropped entirely.
                if (type.endsWith(".sim") || type.endsWith(".simcard")) {
                    try {
                        TelephonyManager tm =
                                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                            uploadingSupported = false;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }

                String icon = "";

                // A matching authenticator overrides any label chosen above, including the phone
                // or SIM one; the loop does not break, so the last matching description wins.
                for (AuthenticatorDescription desc : descriptions) {
                    if (desc.labelId != 0 && desc.type.equals(type)) {
                        label = pm.getText(desc.packageName,
                            desc.labelId, null).toString();
                        Drawable dr_icon = null;
                        if (desc.iconId != 0) {
                            dr_icon = pm.getDrawable(desc.packageName, desc.iconId, null);
                        }
                        if (dr_icon != null) {
                            Bitmap b = AndroidCompat.toBitmap(dr_icon);
                            ByteArrayOutputStream bai = new ByteArrayOutputStream();
                            // PNG ignores the quality argument, so 0 still gives a lossless image;
                            // the bytes travel as Base64 text.
                            b.compress(Bitmap.CompressFormat.PNG, 0, bai);
                            icon = Base64.encode(bai.toByteArray());
                        }
                    }
                }

                // The first adapter that serves both this type and the requested authority
                // replaces the flags. Without a match, syncable stays false and userVisible stays
                // true.
                for (SyncAdapterType sync_adapter : sync_adapters) {
                    if (sync_adapter.accountType.equals(type) && sync_adapter.authority.equals(authority)) {
                        uploadingSupported = sync_adapter.supportsUploading() && (data_set == null || data_set.length() == 0);
                        // Local contacts stay visible even when their adapter is hidden, but are
                        // never marked syncable.
                        userVisible = sync_adapter.isUserVisible() || type.endsWith(".localcontacts");
                        authority = sync_adapter.authority;
                        syncable = !type.endsWith(".localcontacts");
                        break;
                    }
                }

                AccountEntry acc = new AccountEntry();
                acc.name = name;
                acc.type = type;
                acc.label = label;
                acc.authority = authority;
                acc.dataSet = data_set == null ? "" : data_set;
                acc.supportsUpload = uploadingSupported ? 1 : 0;
                acc.userVisible = userVisible ? 1 : 0;
                acc.icon = icon;
                acc.syncable = syncable ? 1 : 0;
                entries.add(acc);
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Second pass over AccountManager accounts; it runs whether or not the contacts pass did.
        for (Account account : am.getAccounts()) {
            // Authorities of one character or fewer skip this filter. Otherwise an account is left
            // out when getIsSyncable reports 0 (not syncable) or a negative value (unknown).
            if (authority.length() > 1) {
                if (ContentResolver.getIsSyncable(account, authority) < 1) {
                    continue;
                }
            }
            String label = "";
            String icon = "";

            for (AuthenticatorDescription description: descriptions) {
                if (description.labelId != 0 && description.type.equals(account.type)) {
                    label = pm.getText(description.packageName,
                        description.labelId, null).toString();
                    Drawable dr_icon = null;
                    if (description.iconId != 0) {
                        dr_icon = pm.getDrawable(description.packageName, description.iconId, null);
                    }
                    if (dr_icon != null) {
                        Bitmap b = AndroidCompat.toBitmap(dr_icon);
                        ByteArrayOutputStream bai = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 0, bai);
                        icon = Base64.encode(bai.toByteArray());
                    }
                }
            }

            // Unlike contact rows, an account with no matching sync adapter defaults to invisible,
            // non-uploading and unsyncable.
            boolean supportsUpload = false;
            boolean userVisible = false;
            boolean syncable = false;
            String entryAuthority = authority;

            for (SyncAdapterType sync_adapter : sync_adapters) {
                // With an empty authority, any adapter of the account's type matches, and its
                // authority is recorded on the entry.
                if (sync_adapter.accountType.equals(account.type) && (authority.length() == 0 || sync_adapter.authority.equals(authority))) {
                    // Upload is reported only for adapters that are also user visible.
                    supportsUpload = sync_adapter.supportsUploading() & sync_adapter.isUserVisible();
                    userVisible = sync_adapter.isUserVisible();
                    entryAuthority = sync_adapter.authority;
                    syncable = !account.type.endsWith(".localcontacts");
                    break;
                }
            }

            // An entry is appended only if no existing entry has the name built from account name,
            // a colon and account type.
            if (entries.findByName(account.name + ":" + account.type) == null) {
                AccountEntry acc = new AccountEntry();
                acc.name = account.name;
                acc.type = account.type;
                acc.dataSet = "";
                acc.authority = entryAuthority;
                acc.label = label;
                acc.supportsUpload = supportsUpload ? 1 : 0;
                acc.userVisible = userVisible ? 1 : 0;
                acc.icon = icon;
                acc.syncable = syncable ? 1 : 0;
                entries.add(acc);
            }
        }
        return entries;
    }

    /**
     * Emits one child per registered sync adapter with four fields: account type, authority,
     * visible flag and upload flag.
     */
    static void writeSyncAdapters(ResultNode n, Context ctx) {
        for (SyncAdapterType t : ContentResolver.getSyncAdapterTypes()) {
            ResultNode nt = n.newChild();
            nt.addString(t.accountType);
            nt.addString(t.authority);
            nt.addInt(t.isUserVisible() ? 1 : 0);
            nt.addInt(t.supportsUploading() ? 1 : 0);
        }
    }

    /**
     * Emits one child per authenticator with type, label and Base64 PNG icon. When args has a
     * child 1, its value restricts output to that account type.
     */
    static void writeAuthenticators(ResultNode args, ResultNode n, Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        AuthenticatorDescription[] authenticator_types =
                am.getAuthenticatorTypes();
        PackageManager pm = ctx.getPackageManager();

        String type = null;
        if (args.childCount() > 1) {
            type = args.getChild(1).value;
        }

        for (AuthenticatorDescription description : authenticator_types) {
            // A missing label or icon becomes an empty string rather than being left out, so every
            // child keeps exactly three fields.
            if (type != null && !type.equals(description.type)) continue;
            ResultNode at = n.newChild();
            at.addString(description.type);
            CharSequence label = description.labelId != 0 ? pm.getText(description.packageName, description.labelId, null) : null;
            at.addString(label == null ? "" : label.toString());
            String icon = "";
            Drawable dr_icon = description.iconId != 0 ? pm.getDrawable(description.packageName, description.iconId, null) : null;
            if (dr_icon != null) {
                Bitmap b = AndroidCompat.toBitmap(dr_icon);
                ByteArrayOutputStream bai = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 0, bai);
                icon = Base64.encode(bai.toByteArray());
            }
            at.addString(icon);
        }
    }

    /**
     * Emits the raw name and type of every AccountManager account, with no syncability filter.
     */
    static void writeAccounts(ResultNode n, Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        for (Account account : am.getAccounts()) {
            ResultNode na = n.newChild();
            na.addString(account.name);
            na.addString(account.type);
        }
    }

    static void writeAccountEntries(ResultNode args, ResultNode n, Context ctx) {
        // Without child 1 the authority is empty, which skips the contacts pass and the
        // syncability filter in collectAccounts.
        String authority = args.childCount() > 1 ? args.getChild(1).value : "";

        AccountList entries = AccountListing.collectAccounts(ctx, authority);
        // When nothing is found, one phone-memory placeholder is reported so the client always
        // receives at least one entry.
        if (entries.isEmpty()) {
            AccountEntry acc = new AccountEntry();
            acc.authority = "";
            acc.name = "";
            acc.type = "";
            acc.label = ctx.getString(R.string.con_account_PhoneMemory);
            acc.userVisible = 1;
            acc.supportsUpload = 1;
            acc.syncable = 0;
            entries.add(acc);
        }

        // Each child carries nine fields in a fixed order that readers rely on: name, label, type,
        // authority, upload, visible, data set, icon and syncable.
        for (AccountEntry acc : (Iterable<AccountEntry>) entries) {
            ResultNode nt = n.newChild();
            nt.addString(acc.name);
            nt.addString(acc.label);
            nt.addString(acc.type);
            nt.addString(acc.authority);
            nt.addInt(acc.supportsUpload);
            nt.addInt(acc.userVisible);
            nt.addString(acc.dataSet);
            nt.addString(acc.icon);
            nt.addInt(acc.syncable);
        }
    }

}
