package com.privino.connector.handler;

import android.content.pm.PackageStats;

class UserStatsObserver extends a.a.a.b {
	final al owner;
	final Object lock;

	UserStatsObserver(al base, Object notify) {
		owner = base;
		lock = notify;
	}

	@Override
	public void a(PackageStats arg0, boolean arg1) {
		synchronized (lock) {
			PackageCommands.lastStats = arg0;
			lock.notify();

		}
	}

}
