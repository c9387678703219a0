/*
 * Plain holder for a device's bond state, address and name.
 */
package com.privino.connector.handler;

class DeviceInfo {
	public int bondState;
	public String address;
	public String name;
}
