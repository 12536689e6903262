// Stand-in for Google Analytics v3 (not served): builds the parameters of a hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds appview and event hits only; the public class also has set and more hit types.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put(Fields.HIT_TYPE, "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put(Fields.HIT_TYPE, "event").put(Fields.EVENT_CATEGORY, category).put(Fields.EVENT_ACTION, action)
				.put(Fields.EVENT_LABEL, label).put(Fields.EVENT_VALUE, value == null ? null : value.toString());
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
