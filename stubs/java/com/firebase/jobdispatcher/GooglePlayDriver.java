// Stand-in for the Firebase JobDispatcher (not served in any version). The real driver hands the
// job to Google Play services, which can't run here; this one runs it at once by starting its
// service with the job's tag, and the service calls onRunJob.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

	private final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}

	@Override
	public void schedule(Job job) {
		context.startService(new Intent(context, job.getService()).putExtra(SimpleJobService.EXTRA_TAG, job.getTag()));
	}
}
