/*
 * Holds the intent action names for billing notifications, restores and purchase lookups, all
 * under the paid package prefix, and inherits the remaining shared constants from Consts.
 */
package com.velsavio.angerofstick2;

import com.velsavio.nativeJNI.Consts;

public class GameConsts extends Consts {
	public static final String ACTION_CONFIRM_NOTIFICATION =
		    "com.velsavio.angerofstick2paid.CONFIRM_NOTIFICATION";
	    public static final String ACTION_RESTORE_TRANSACTIONS =
		    "com.velsavio.angerofstick2paid.RESTORE_TRANSACTIONS";
	    public static final String ACTION_GET_PURCHASE_INFORMATION =
		    "com.velsavio.angerofstick2paid.GET_PURCHASE_INFORMATION";
	    
	    
}
