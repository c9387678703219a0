package com.privino.connector.handler;

class ConnectionCounter {
	public static int count = 0;
}
