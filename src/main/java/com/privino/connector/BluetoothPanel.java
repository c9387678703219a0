/*
 * Bluetooth screen: shows its layout, has the activity bind views, then sends stop.
 */
package com.privino.connector;

import com.privino.mefconnector.R;

class BluetoothPanel extends ConnectorPanel {

	public void setup(ConnectorActivity activity) {
		activity.setContentView(R.layout.con_main_bt);
		activity.initViews();
		activity.sendStop();
	}

}
