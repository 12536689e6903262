// Stand-in for the Google Maps SDK: the map's own controls (the stand-in draws none).
package com.google.android.gms.maps;

public class UiSettings {

	boolean myLocationButtonEnabled = true;
	boolean zoomControlsEnabled = true;
	boolean mapToolbarEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}
}
