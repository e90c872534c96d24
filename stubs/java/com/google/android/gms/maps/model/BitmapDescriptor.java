// Stand-in for the Google Maps API's BitmapDescriptor (the map renderer is not served): a marker
// icon, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
