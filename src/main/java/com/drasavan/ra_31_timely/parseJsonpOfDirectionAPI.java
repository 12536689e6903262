package com.drasavan.ra_31_timely;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Directions APIの応答解析
 * Turns a Directions API reply into one list of points for each route: the steps' encoded
 * polylines, decoded in order, each point a map with "lat" and "lng".
 */
public class parseJsonpOfDirectionAPI {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					path.addAll(decodePoly(polyline));
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/** Decodes an encoded polyline (the Directions API's point format). */
	private List<HashMap<String, String>> decodePoly(String encoded) {
		List<HashMap<String, String>> poly = new ArrayList<HashMap<String, String>>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int n = 0; n < 2; n++) {
				int b;
				int shift = 0;
				int result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			HashMap<String, String> point = new HashMap<String, String>();
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			poly.add(point);
		}
		return poly;
	}
}
