// Stand-in for Google Play services tasks: a task that is already done; its listener gets the
// result on the activity's main thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}
}
