// Stand-in for the Google Maps SDK.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	/**
	 * Centres on the bounds, at the largest zoom (of 256-pixel world tiles) that fits them in the
	 * size less the padding.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			public CameraPosition apply(CameraPosition current) {
				double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6) / 360.0;
				double latSpan = Math.max(mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude), 1e-6) / (2 * Math.PI);
				double zoomW = Math.log(Math.max(width - 2 * padding, 1) / 256.0 / lngSpan) / Math.log(2);
				double zoomH = Math.log(Math.max(height - 2 * padding, 1) / 256.0 / latSpan) / Math.log(2);
				return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, Math.min(zoomW, zoomH))));
			}
		};
	}

	private static double mercator(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return Math.log((1 + s) / (1 - s)) / 2;
	}
}
