package com.example.selbevio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * The map fragment of MapActivity: the map with a transparent view laid over it, so the map's
 * drawing surface does not show through the views the layout puts on top of it.
 */
public class TransparentMapFragment extends MapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout frame = new FrameLayout(getActivity());
		// The map fills the layout it is added to.
		frame.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(mapView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The overlay takes no touches, so they still reach the map below it.
		View overlay = new View(getActivity());
		overlay.setBackgroundColor(Color.TRANSPARENT);
		frame.addView(overlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return frame;
	}
}
