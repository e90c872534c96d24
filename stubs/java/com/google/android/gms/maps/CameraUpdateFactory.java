// Stand-in for the Google Maps API's CameraUpdateFactory (the map renderer is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * These factories work before maps initialization, unlike the Maps API, which throws until
 * initialized.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(c -> position);
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate(c -> new CameraPosition.Builder().target(target).zoom(zoom)
				.tilt(c.tilt).bearing(c.bearing).build());
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(c -> new CameraPosition.Builder().target(c.target).zoom(c.zoom + 1)
				.tilt(c.tilt).bearing(c.bearing).build());
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(c -> new CameraPosition.Builder().target(c.target).zoom(zoom)
				.tilt(c.tilt).bearing(c.bearing).build());
	}
}
