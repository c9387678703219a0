/*
 * Wi-Fi screen of the connector: setup shows its layout and, if Wi-Fi is off, a non-cancelable
 * prompt to open settings or quit; otherwise it holds a Wi-Fi lock, shows the device's address and
 * keeps the hint views for onStateChanged. onPause releases the lock and sends a pause.
 */
package com.privino.connector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.privino.mefconnector.R;

class WifiPanel extends ConnectorPanel {

	WifiManager wifiManager;
	WifiManager.WifiLock wifiLock;

	TextView hintText;
	TextView hintLinkText;
	
	public static String getWifiAddress(Context context) {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		if ( manager == null ) {
			return "No Wi-Fi service";
		}
		
		WifiInfo info = manager.getConnectionInfo();
		if ( info == null ) {
			return "Unable to get Wi-Fi info";
		}
		
		int ip = info.getIpAddress();
		if ( ip == 0 ) {
			return "No Wi-Fi address";
		}
		
		
		return String.format("%d.%d.%d.%d",
		    (ip >> 0) & 0xFF,
		    (ip >> 8) & 0xFF,
		    (ip >> 16) & 0xFF,
		    (ip >> 24) & 0xFF);
	}
	
	void onStateChanged(Activity activity, int state) {
		// Both views follow the same rule: visible when state is 1 or less, invisible above
		// that.
		if ( hintText != null )
			hintText.setVisibility( ( state <= 1 ) ? View.VISIBLE : View.INVISIBLE );
		
		if ( hintLinkText != null )
			hintLinkText.setVisibility( ( state > 1 ) ? View.INVISIBLE : View.VISIBLE );
	}


	public void setup(ConnectorActivity activity) {
		activity.setContentView(R.layout.con_main_wifi);
		activity.initViews();
		
		wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		// A null WifiManager skips the prompt and carries on without a lock.
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			new AlertDialog.Builder(activity)
			.setMessage(R.string.con_open_wifidisabled).setCancelable(false)
			.setPositiveButton(R.string.btn_yes, new WifiSettingsClickListener(this, activity))
			.setNegativeButton(R.string.btn_no, new WifiDisabledCancelListener(this,activity)).create()
					.show();
		}
		else {
		
			if (wifiManager != null) {
				wifiLock = wifiManager.createWifiLock(activity.getPackageName());
				// Without reference counting, one release frees the lock however many times it was
				// acquired.
				wifiLock.setReferenceCounted(false);
				wifiLock.acquire();
			}
			else {
				wifiLock = null;
			}

			activity.userView.setText( getWifiAddress(activity) );
			
			// The Wi-Fi-off branch leaves these unassigned, which is why onStateChanged checks for
			// null.
			hintText = activity.hintView;
			hintLinkText = activity.hintLinkView;
		}
	}



	public void onPause(ConnectorActivity activity) {
		
		if ( wifiLock != null ) {
			wifiLock.release();
		}
		
		activity.sendPause();

	}

}
