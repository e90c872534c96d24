// Stand-in for the Google Maps API's CircleOptions (the map renderer is not served): only the
// radius is read back; the centre and colour, which only shape the drawing, are taken and not used.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	double radius;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		return this;
	}
}
