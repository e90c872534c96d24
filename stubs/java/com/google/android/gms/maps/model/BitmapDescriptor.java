// Stand-in for the Google Maps API's BitmapDescriptor (the map renderer is not served): names the
// drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
