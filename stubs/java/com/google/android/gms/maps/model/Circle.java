// Stand-in for the Google Maps API's Circle (the map renderer is not served): a circle that is not
// drawn, so its stroke and visibility are taken and not used.
package com.google.android.gms.maps.model;

public final class Circle {
	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public double getRadius() {
		return options.radius;
	}

	public void setStrokeWidth(float strokeWidth) {
	}

	public void setVisible(boolean visible) {
	}
}
