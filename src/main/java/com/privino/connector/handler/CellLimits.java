/*
 * Supplies two integer limits, 0xffff from getLacLimit and 0x1fff from getCellIdLimit, unless a
 * method found by reflection on NeighboringCellInfo when the class loads returns a value instead.
 */
package com.privino.connector.handler;

import android.telephony.NeighboringCellInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CellLimits {

	public static Method lacLimitMethod, cellIdLimitMethod;

	static {
		lookupMethods();
	}

	static int getLacLimit() {
		int limit = 0xffff;
		if (lacLimitMethod != null) {
			try {
				Object o = lacLimitMethod.invoke(null);
				// Integer.decode accepts decimal, 0x-prefixed hex and 0-prefixed octal text.
				return Integer.decode(o.toString());
			}
			catch (InvocationTargetException e) {}
			catch (IllegalAccessException e) {}
		}
		return limit;
	}

	static int getCellIdLimit() {
		int limit = 0x1fff;
		if (cellIdLimitMethod != null) {
			try {
				Object o = cellIdLimitMethod.invoke(null);
				return Integer.decode(o.toString());
			}
			catch (InvocationTargetException e) {}
			catch (IllegalAccessException e) {}
		}
		return limit;
	}

	private static void lookupMethods() {
		try {
			// A failed lookup leaves the field null, so the getter returns its default.
			cellIdLimitMethod =
				NeighboringCellInfo.class.getMethod("", int.class);
			lacLimitMethod =
				NeighboringCellInfo.class.getMethod("", int.class);
		} catch (NoSuchMethodException e) {}
	}
}
