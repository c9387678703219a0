/*
 * Writes versionCode, the first signature and two time fields into a reply node. create returns
 * this base class, which writes zeros for the times, below Gingerbread, and
 * ModernPackageInfoWriter from Gingerbread on.
 */
package com.privino.connector.handler;

import android.content.pm.PackageInfo;
import android.os.Build;

class PackageInfoWriter {
    static PackageInfoWriter create() {
        return AndroidCompat.getApiLevel() < Build.VERSION_CODES.GINGERBREAD ?
                new PackageInfoWriter(): new ModernPackageInfoWriter();
    }

    void writeInfo(ResultNode res, PackageInfo pkg) {
        writeBaseInfo(res, pkg);
        res.addInt(0);
        res.addInt(0);
    }

    void writeBaseInfo(ResultNode res, PackageInfo pkg) {
        res.addInt(pkg.versionCode);
        String data;
        if (pkg.signatures != null && pkg.signatures.length > 0) {
            data = pkg.signatures[0].toCharsString();
        } else {
            data = null;
        }
        res.addString(data);
    }
}
