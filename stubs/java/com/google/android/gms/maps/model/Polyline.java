// Stand-in for the Google Maps SDK: a line on the map; removing it takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

	private final PolylineOptions options;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
