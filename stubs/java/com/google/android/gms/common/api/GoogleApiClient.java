// Stand-in for Google Play services (common): a client of the host's APIs. There is no host to
// connect to, so connecting does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	public void connect() {
	}

	public void disconnect() {
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
