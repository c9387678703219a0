/*
 * Writes the same versionCode and signature as the base writer, then replaces its two zero
 * placeholders with firstInstallTime and lastUpdateTime.
 */
package com.privino.connector.handler;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;

@SuppressLint("NewApi")
class ModernPackageInfoWriter extends PackageInfoWriter {
    @Override
    void writeInfo(ResultNode res, PackageInfo pkg) {
        writeBaseInfo(res, pkg);
        res.addLong(pkg.firstInstallTime);
        res.addLong(pkg.lastUpdateTime);
    }

}
