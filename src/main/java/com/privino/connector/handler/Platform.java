/*
 * Reports platform details; create returns AndroidDeviceInfo when that class loads, else this base
 * class.
 */
package com.privino.connector.handler;

public class Platform {
    int getLevel() {
        return 3;
    }
    
    String getArchName() {
    	return "";
    }

    static int getArchCode() {
    	String archName=create().getArchName();
    	// Example: a name containing "86", such as "x86", gives 2; one containing "mips" gives 1;
    	// anything else gives 0.
    	return archName.contains("mips")?1:archName.contains("86")?2:0;
    }
    
	static Platform create() {
        Platform plt;
        try {
            Class.forName("com.privino.connector.handler.AndroidDeviceInfo");
            plt = new AndroidDeviceInfo();
        } catch (Exception e) {
            plt = new Platform();
        }
        return plt;
    }
}
