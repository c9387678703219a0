/*
 * Answers the PC's package commands on newer Android releases: storage size queries, installs of a
 * package archive, and detailed package info. Each handler reads its arguments from param, whose
 * child 1 is the first argument, and appends a status code and then any data to result. Failures
 * become status codes rather than thrown exceptions. getPackageDetails calls queryPackageStats,
 * which reaches getPackageSizeInfo by reflection and blocks on a lock handed to the stats observer
 * for up to 15 seconds.
 */
package com.privino.connector.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

public class ModernPackageCommands extends PackageCommands {

    @Override
    PackageStats queryPackageStats(PackageManager mgr, String pkgName) {
        // Cleared first so that a result left from an earlier query is not returned for this
        // package.
        lastStats = null;
        try {
            Object finishObject = new Object();
            Method m;

            // Above Jelly Bean the method also takes a user id, so the three-argument form is
            // looked up and given this process's user; older releases have only the
            // package-and-observer form.
            if (AndroidCompat.getApiLevel() > Build.VERSION_CODES.JELLY_BEAN) {
                m = mgr.getClass().getMethod("getPackageSizeInfo",
                        String.class, int.class, IPackageStatsObserver.class);
                int userId = (Integer) UserHandle.class.getMethod("myUserId")
                        .invoke(mgr);
                m.invoke(mgr, pkgName, userId, new UserStatsObserver(this,
                        finishObject));

            } else {
                m = mgr.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                m.invoke(mgr, pkgName, new LegacyStatsObserver(this,
                        finishObject));
            }

            // The observer gets this same lock object. The null check skips the wait when stats
            // arrived before this thread took the lock; otherwise the thread sleeps until notified
            // or until 15 seconds pass.
            synchronized (finishObject) {
                if (lastStats == null)
                    finishObject.wait(15000);
            }
        } catch (Exception e) {
            // Reflection or wait failures are only logged; the caller then gets whatever lastStats
            // holds, which is null if nothing arrived.
            e.printStackTrace(System.err);
        }
        return lastStats;
    }

    @Override
    public boolean handleInstallCommand(ResultNode param, ResultNode result,
            Context ctx, boolean usb_mode) {
        try {
            String mode = param.getChild(1).value;

            // Whether installs from outside the store are allowed. The setting moved from Secure
            // to Global in Jelly Bean MR1, and 0 is assumed when it is absent.
            int nonMarketEnabled = 0;
            if (AndroidCompat.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN_MR1)
                nonMarketEnabled = Settings.Secure
                        .getInt(ctx.getContentResolver(),
                                Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
            else
                nonMarketEnabled = Settings.Global
                        .getInt(ctx.getContentResolver(),
                                Settings.Global.INSTALL_NON_MARKET_APPS, 0);

            // Every mode needs mounted external storage; otherwise the only reply is code 82.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                result.addInt(82);
            } else if (mode.equals("status")) {
                result.addInt(0);
                result.addInt(nonMarketEnabled);
            } else if (mode.equals("connector")) {
                if (nonMarketEnabled == 0) {
                    result.addInt(51);
                } else if (param.childCount() < 2) {
                    result.addInt(87);
                } else if (param.childCount() < 3) {
                    result.addInt(0);
                    File sdPath = Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED) ? Environment.
                            getExternalStorageDirectory() : ctx.getFilesDir();
                    String tempFile = sdPath + "/tmpinstall.pkg";
                    // Any file left at that path by a previous upload is removed first.
                    new File(tempFile).delete();
                    result.addString(tempFile);
                } else {
                    try {
                        File installFile = new File(param.getChild(2).value);
                        // Here only a verify result of 0 is accepted, while the direct-path mode
                        // below also allows 4.
                        if (installFile.exists() && installFile.length() > 0
                                && verifyPackageArchive(param.getChild(2).value, ctx) == 0) {
                            Intent installIntent = new Intent(
                                    android.content.Intent.ACTION_VIEW);
                            installIntent.setDataAndType(Uri.fromFile(installFile),
                                    "application/vnd.android.package-archive");
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(installIntent);
                            result.addInt(0);
                            // This is the only place that returns false, after the installer
                            // activity has started; every other outcome returns true.
                            return false;
                        }
                        result.addInt(87);
                    } catch (Exception x) {
                        result.addInt(87);
                        result.addString(x.toString());
                    }
                }
            } else {
                // Any other mode value is taken as the path of an archive already on the device.
                if (nonMarketEnabled == 0) {
                    result.addInt(51);
                } else {
                    File installFile = new File(mode);
                    // A missing or empty file gets 1612; a verify result other than 0 or 4 gets
                    // 1625.
                    if (!installFile.exists() || installFile.length() <= 0) {
                        result.addInt(1612);
                    } else {
                        int verify = verifyPackageArchive(mode, ctx);
                        if (verify != 0
                                && verify != 4) {
                            result.addInt(1625);
                        } else {
                            Intent installIntent = new Intent(
                                    android.content.Intent.ACTION_VIEW);
                            installIntent.setDataAndType(
                                    Uri.fromFile(installFile),
                                    "application/vnd.android.package-archive");
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(installIntent);
                            result.addInt(0);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            result.addInt(87);
            result.addString(t.toString());
        }
        return true;
    }

    @Override
    public void getPackageDetails(ResultNode param, ResultNode result,
            Context context) {
        // param must hold at least the package name; a bare command gets 87.
        if (param.childCount() > 1) {
            try {
                String packageName = param.getChild(1).value;
                // A third argument of "0", or none at all, asks for full details: signatures,
                // sizes and the icon as a PNG. Any other value, as in ("package", name, "1"),
                // skips signatures and stats and sends the icon's resource id as text instead.
                boolean flagSensitiveInfo = param.childCount() > 2 ? param
                        .getChild(2).value.equals("0") : true;
                PackageManager mgr = context.getPackageManager();
                PackageInfo pkgInfo = mgr.getPackageInfo(packageName,
                        flagSensitiveInfo ? PackageManager.GET_SIGNATURES : 0);
                PackageStats stats = null;
                if (flagSensitiveInfo) {
                    stats = queryPackageStats(mgr, packageName);
                }
                result.addInt(0);
                ResultNode pkgNode = result.newChild();
                String imageData = "";
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                pkgNode.addString(packageName);
                // Sizes stay 0 when stats were not asked for or the query returned null.
                long codeSize = 0, dataSize = 0, cacheSize = 0;
                if (stats != null) {
                    codeSize = stats.codeSize;
                    dataSize = stats.dataSize;
                    cacheSize = stats.cacheSize;
                    // After Gingerbread MR1, the external data, media and OBB sizes fold into
                    // dataSize, and external cache folds into cacheSize. After Honeycomb MR2,
                    // external code size also joins codeSize. For example, dataSize 100 with
                    // external data 20, media 5 and OBB 0 gives 125.
                    if (AndroidCompat.getApiLevel() > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        dataSize += stats.externalDataSize
                                + stats.externalMediaSize + stats.externalObbSize;
                        cacheSize += stats.externalCacheSize;
                        if (AndroidCompat.getApiLevel() > Build.VERSION_CODES.HONEYCOMB_MR2) {
                            codeSize += stats.externalCodeSize;
                        }

                    }

                }
                pkgNode.addLong(codeSize);
                pkgNode.addLong(dataSize);
                pkgNode.addLong(cacheSize);
                if (appInfo != null) {
                    Drawable icon = null;
                    try {
                        if (flagSensitiveInfo) {
                            // A zero icon resource means there is no icon, which leaves imageData
                            // empty.
                            if (appInfo.icon != 0) {
                                icon = appInfo.loadIcon(mgr);
                            }
                            if (icon != null) {
                                Bitmap bmp = AndroidCompat.toBitmap(icon);
                                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                                bmp.compress(Bitmap.CompressFormat.PNG, 0,
                                        ostream);
                                // The PNG bytes are sent as Base64 text so the icon fits in a
                                // string field.
                                imageData = Base64.encode(ostream.toByteArray());
                            }
                        } else
                            imageData = Integer.toString(appInfo.icon);
                    } catch (Throwable t) {

                    }

                }
                pkgNode.addString(imageData);
                // Without application info, the package name serves as the label, flags are 0 and
                // the source dir is empty.
                pkgNode.addString(appInfo != null ? mgr.getApplicationLabel(
                        appInfo).toString() : pkgInfo.packageName);
                pkgNode.addInt(appInfo != null ? appInfo.flags : 0);
                pkgNode.addString(appInfo != null ? appInfo.publicSourceDir
                        : "");
                // The archive's byte size follows, or 0 when there is no source dir or reading its
                // length fails.
                if (appInfo != null && appInfo.publicSourceDir.length() > 0) {
                    try {
                        pkgNode.addLong(new File(appInfo.publicSourceDir)
                                .length());
                    } catch (Exception x) {
                        pkgNode.addInt(0);
                    }
                } else
                    pkgNode.addInt(0);
                // PackageInfoWriter appends its fields after the nine already written.
                PackageInfoWriter.create().writeInfo(pkgNode, pkgInfo);
            } catch (Throwable t) {
                // Code 5 with the exception text covers an unknown package and any other failure
                // here.
                result.addInt(5);
                result.addString(t.toString());
            }
        } else
            result.addInt(87);

    }
}
