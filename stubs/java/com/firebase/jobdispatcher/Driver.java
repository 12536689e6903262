// Stand-in for the Firebase JobDispatcher (not served in any version): what runs the jobs.
package com.firebase.jobdispatcher;

public interface Driver {
	void schedule(Job job);
}
