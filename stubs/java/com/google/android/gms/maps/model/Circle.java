// Stand-in for the Google Maps API's Circle (the map renderer is not served): a circle kept by the
// stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
	private final CircleOptions options;
	private float strokeWidth;
	private boolean visible = true;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public double getRadius() {
		return options.radius;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
