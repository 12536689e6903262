// Stand-in for the Firebase JobDispatcher (not served in any version).
package com.firebase.jobdispatcher;

public class Trigger {
	public static JobTrigger executionWindow(int windowStart, int windowEnd) {
		return new JobTrigger();
	}
}
