/*
 * Reports the running device's SDK level and primary CPU ABI to Platform callers.
 */
package com.privino.connector.handler;

class AndroidDeviceInfo extends Platform {
    @Override
    int getLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    String getArchName() {
        return android.os.Build.CPU_ABI;
    }
}
