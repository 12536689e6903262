// Stand-in for Google Play services app indexing: the host would index the actions; here the
// started actions are only kept while they last.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndex {

	public static final Api API = new Api();
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static class AppIndexApi {
		private final List<String> started = new ArrayList<String>();

		public void start(GoogleApiClient client, Action action) {
			started.add(action.type + " " + action.object.name);
		}

		public void end(GoogleApiClient client, Action action) {
			started.remove(action.type + " " + action.object.name);
		}
	}
}
