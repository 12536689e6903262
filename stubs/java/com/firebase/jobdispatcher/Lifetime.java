// Stand-in for the Firebase JobDispatcher (not served in any version).
package com.firebase.jobdispatcher;

public class Lifetime {
	public static final int UNTIL_NEXT_BOOT = 1;
	public static final int FOREVER = 2;
}
