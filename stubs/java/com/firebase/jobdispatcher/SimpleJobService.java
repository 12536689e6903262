// Stand-in for the Firebase JobDispatcher (not served in any version): a job's service. Started
// by the driver with the job's tag, it runs onRunJob and stops.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class SimpleJobService extends Service {

	static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL_RETRY = 1;

	public abstract int onRunJob(JobParameters job);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onRunJob(new JobParameters(intent == null ? null : intent.getStringExtra(EXTRA_TAG)));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
