/*
 * Abstract base for a command bound to one ConnectionWorker; subclasses define start, stop and the
 * OBEX port lifecycle.
 */
package com.privino.connector.handler;

abstract class Command {
	ConnectionWorker connection;
	Command( ConnectionWorker conn) {
		connection=conn;
		
	}
	abstract void start();
	abstract void stop();
	abstract int getObexPort();
	abstract void startObex();
	abstract void stopObex();
	ConnectionWorker getConnection() {
		return connection;
	}

}
