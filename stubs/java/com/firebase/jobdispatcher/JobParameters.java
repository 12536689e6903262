// Stand-in for the Firebase JobDispatcher (not served in any version): the job that is run.
package com.firebase.jobdispatcher;

public class JobParameters {

	private final String tag;

	JobParameters(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
