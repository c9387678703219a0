package com.privino.connector.handler;

public interface ReportSink {
	boolean isActive();
	void writeKeyValue(String name, String value);
	void writeLine(String text);
	void writeName(String name);
	void writePair(int read, int length);
	void writeText(String utf8);
	void writeInt(int result);
	void writeStatus(int errorCode);
	void flush();
	void writeMessage(String errorMessage);
	void writeLength(int length);
}
