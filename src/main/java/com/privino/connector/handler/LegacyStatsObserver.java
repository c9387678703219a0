/*
 * Receives a package-size callback for a ModernPackageCommands request. It publishes the
 * PackageStats into the shared PackageCommands.lastStats while holding the supplied lock, then
 * wakes one waiting thread.
 */
package com.privino.connector.handler;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

class LegacyStatsObserver extends IPackageStatsObserver.Stub {
	 final ModernPackageCommands owner;
	final Object lock;
	LegacyStatsObserver(ModernPackageCommands base, Object notify) {
	 owner = base;
	 lock = notify;
    }

	@Override
	public void onGetStatsCompleted(PackageStats arg0, boolean arg1) {
		synchronized (lock) {
			PackageCommands.lastStats = arg0;
			lock.notify();

		}
	}

}
