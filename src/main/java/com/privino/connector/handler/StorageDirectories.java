/*
 * Resolves a named public folder on external storage and creates it if absent. The Environment
 * methods are looked up once by reflection in the static initialiser, so the class still loads
 * where they are absent. getPublicDirectory maps friendly names such as "camera" to Environment
 * directory constants before invoking the looked-up method.
 */
package com.privino.connector.handler;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageDirectories {
	public static Method publicDirMethod;
	public static Method storageStateMethod;
	static {
		loadMethods();
	}
	
	/**
	 * Names match case-insensitively, so "Camera" becomes DIRECTORY_DCIM; unknown names pass
	 * through unchanged as the folder name. Returns null for null or empty input, or when the
	 * reflective call throws.
	 */
	static File getPublicDirectory(String appDir) {
		if (appDir!=null && appDir.length()>=1) {
			File res = null;
			String lowerDir=appDir.toLowerCase();
			if (lowerDir.equals("alarms")) {
				appDir=Environment.DIRECTORY_ALARMS;
			} else if (lowerDir.equals("camera")) {
				appDir=Environment.DIRECTORY_DCIM;
			} else if (lowerDir.equals("downloads")) {
				appDir=Environment.DIRECTORY_DOWNLOADS;
			} else if (lowerDir.equals("movies")) {
				appDir=Environment.DIRECTORY_MOVIES;
			} else if (lowerDir.equals("music")) {
				appDir=Environment.DIRECTORY_MUSIC;
			} else if (lowerDir.equals("notifications")) {
				appDir=Environment.DIRECTORY_NOTIFICATIONS;
			} else if (lowerDir.equals("pictures")) {
				appDir=Environment.DIRECTORY_PICTURES;
			} else if (lowerDir.equals("podcasts")) {
				appDir=Environment.DIRECTORY_PODCASTS;
			} else if (lowerDir.equals("ringtones")) {
				appDir=Environment.DIRECTORY_RINGTONES;
			}
			
			try {
				res=(File)publicDirMethod.invoke(null, appDir);
				// The result of mkdirs is not checked, so an already existing folder is returned
				// as is.
				res.mkdirs();
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			} 
			
			return res;
		}
		return null;
	}
	
	/**
	 * Both lookups share one try: if the first is missing the second is never attempted, and a
	 * missing second leaves the first already set.
	 */
	private static void loadMethods() {
		try {
			publicDirMethod=Environment.class.getMethod("getExternalStoragePublicDirectory", String.class);
			storageStateMethod=Environment.class.getMethod("getExternalStorageState", int.class);
		}
		catch (NoSuchMethodException e) {
			
		}
		
	}
}
