package com.privino.connector.handler;

abstract class Command {
	ConnectionWorker connection;
	Command( ConnectionWorker conn) {
		connection=conn;
		
	}
	abstract void start();
	abstract void stop();
	abstract int getStatus();
	abstract void reset();
	abstract void release();
	ConnectionWorker getConnection() {
		return connection;
	}

}
