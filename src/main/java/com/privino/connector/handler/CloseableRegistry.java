/*
 * Records Closeable objects; Bluetooth listeners register sockets, and sessions unregister them
 * when their stream closes.
 */
package com.privino.connector.handler;

import java.io.Closeable;

interface CloseableRegistry {
	void register(Closeable closeable);
	void unregister(Closeable closeable);
}
