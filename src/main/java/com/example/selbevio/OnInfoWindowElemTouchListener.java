package com.example.selbevio;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window. The map shows the info window as a
 * picture, so the button gets its touches from MapWrapperLayout; a press and a release inside the
 * button count as a click on the marker last set with setMarker. While pressed, the button shows
 * its pressed drawable, and the info window is drawn again to show it.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		this.view = view;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() >= 0 && event.getY() <= view.getHeight();

		if (!inside) {
			setPressed(false);
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			// Only a release that follows a press inside the button is a click.
			if (pressed) {
				setPressed(false);
				onClickConfirmed(view, marker);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		return true;
	}

	private void setPressed(boolean pressed) {
		if (this.pressed == pressed)
			return;
		this.pressed = pressed;
		// The pressed and normal drawables come from the button's own state list.
		view.setPressed(pressed);
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	/**
	 * Called when the button was pressed and released inside, with the marker whose info window
	 * it sits in.
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
