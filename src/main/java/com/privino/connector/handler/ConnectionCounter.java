package com.privino.connector.handler;

class ConnectionCounter {
	public static int allowed = 0;
}
