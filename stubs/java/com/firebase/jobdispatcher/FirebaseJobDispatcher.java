// Stand-in for the Firebase JobDispatcher (not served in any version).
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

	private final Driver driver;

	public FirebaseJobDispatcher(Driver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public void mustSchedule(Job job) {
		driver.schedule(job);
	}
}
