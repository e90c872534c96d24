// Stand-in for the Google Maps API's Projection (the map renderer is not served): places a point
// on the stand-in map's view as a Web Mercator map would (256 dp wide at zoom 0), with the camera
// target in the middle of the view; tilt and bearing are left out.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final View view;

	Projection(CameraPosition camera, View view) {
		this.camera = camera;
		this.view = view;
	}

	public Point toScreenLocation(LatLng location) {
		Resources resources = view != null ? view.getResources() : Resources.getSystem();
		double worldSize = 256 * resources.getDisplayMetrics().density * Math.pow(2, camera.zoom);
		int width = view != null ? view.getWidth() : 0;
		int height = view != null ? view.getHeight() : 0;
		double x = (x(location) - x(camera.target)) * worldSize + width / 2.0;
		double y = (y(location) - y(camera.target)) * worldSize + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private static double x(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double y(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
