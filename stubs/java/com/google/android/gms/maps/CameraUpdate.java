// Stand-in for the Google Maps SDK: a camera move, worked out when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
	CameraPosition apply(CameraPosition current);
}
