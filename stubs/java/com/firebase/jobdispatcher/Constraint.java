// Stand-in for the Firebase JobDispatcher (not served in any version).
package com.firebase.jobdispatcher;

public class Constraint {
	public static final int ON_ANY_NETWORK = 2;
}
