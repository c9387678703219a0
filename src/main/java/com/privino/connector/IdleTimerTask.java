package com.privino.connector;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {
	final ConnectorServiceState service;

	IdleTimerTask(ConnectorServiceState service) {
		this.service = service;
	}

	public void run() {
		// Runs on the timer thread, locked like setState. From the sixth tick without
		// setState, a nonzero state falls back to 1.
		synchronized (service) {
			service.idleCount++;
			if (service.idleCount > 5
					&& service.state != 0) {
				// timeout
				service.state = 1;
				service.pushStatus();
			}
		}
	}
}
