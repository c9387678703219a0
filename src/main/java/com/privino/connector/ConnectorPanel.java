package com.privino.connector;

import android.app.Activity;

/**
 * One screen per transport. setup is required, and the lifecycle and state hooks default to doing
 * nothing.
 */
abstract class ConnectorPanel {

	public abstract void setup(ConnectorActivity activity);

	public void onResume(ConnectorActivity activity) {
		
	}

	public void onPause(ConnectorActivity activity) {
		
	}

	void onStateChanged(Activity activity, int state) {
		
	}

}
