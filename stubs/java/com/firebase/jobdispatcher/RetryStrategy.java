// Stand-in for the Firebase JobDispatcher (not served in any version).
package com.firebase.jobdispatcher;

public class RetryStrategy {
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();
}
