// Stand-in for Google Play services app indexing: the indexed thing, kept as given.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

	final String name;
	final Uri url;

	Thing(String name, Uri url) {
		this.name = name;
		this.url = url;
	}

	public static class Builder {
		private String name;
		private Uri url;

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setUrl(Uri url) {
			this.url = url;
			return this;
		}

		public Thing build() {
			return new Thing(name, url);
		}
	}
}
