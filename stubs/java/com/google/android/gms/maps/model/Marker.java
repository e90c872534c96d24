// Stand-in for the Google Maps API's Marker (the map renderer is not served): a marker kept by the
// stand-in GoogleMap, which shows its info window and knows whether it is open.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Marker {
	private final MarkerOptions options;
	private final Consumer<Marker> infoWindowShower;
	private final Predicate<Marker> infoWindowShown;

	public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower,
			Predicate<Marker> infoWindowShown) {
		this.options = options;
		this.infoWindowShower = infoWindowShower;
		this.infoWindowShown = infoWindowShown;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		infoWindowShower.accept(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown.test(this);
	}
}
