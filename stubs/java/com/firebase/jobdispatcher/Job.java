// Stand-in for the Firebase JobDispatcher (not served in any version): a job and its settings.
package com.firebase.jobdispatcher;

public class Job {

	private final Class<?> service;
	private final String tag;

	private Job(Builder builder) {
		this.service = builder.service;
		this.tag = builder.tag;
	}

	public Class<?> getService() {
		return service;
	}

	public String getTag() {
		return tag;
	}

	public static class Builder {
		private Class<?> service;
		private String tag;

		public Builder setService(Class<? extends SimpleJobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * This setter ignores its argument, as do the four after it, unlike the real builder,
		 * which keeps them.
		 */
		public Builder setRecurring(boolean recurring) {
			return this;
		}

		public Builder setLifetime(int lifetime) {
			return this;
		}

		public Builder setTrigger(JobTrigger trigger) {
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			return this;
		}

		public Builder setConstraints(int... constraints) {
			return this;
		}

		public Job build() {
			return new Job(this);
		}
	}
}
