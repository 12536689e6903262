// Stand-in for Google Analytics v3 (not served): a tracker that keeps and logs its hits.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/** Sends a hit: the tracker's fields with the hit's own over them. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.i("GAV3", hit.toString());
	}

	/** The hits sent so far. */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
