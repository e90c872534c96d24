// Stand-in for the Google Maps API's MapFragment (the map renderer is not served): a framework
// fragment whose view is a plain FrameLayout in place of the map, with the stand-in GoogleMap
// ready from the start (getMap() of the old API is synchronous).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new FrameLayout(inflater.getContext());
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
