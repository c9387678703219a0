/*
 * Callbacks for reporting connection state, PIN, mode and results; listeners check isActive before
 * accepting a Bluetooth connection.
 */
package com.privino.connector.handler;

public interface ReportSink {
	boolean isActive();
	void requestAuthorization(String pcName, String pin);
	void onCommand(String name);
	void setInfo(String info);
	void setMode(int mode, int option);
	void setPin(String pin);
	void showResult(int result);
	void setHistorySize(int size);
	void reportBluetoothOff();
	void setPcName(String pcName);
	void setState(int state);
}
