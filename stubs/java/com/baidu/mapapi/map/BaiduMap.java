/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi) for this project, written from the app's
 * calls. The real SDK is not available here. The map draws nothing; it keeps its state so the
 * app's code runs and a test can act as the user.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map's state: type, camera, overlays and listeners. performMapClick and dragMarker are the
 * user's gestures, for tests.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerDragListener onMarkerDragListener;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			this.mapStatus = update.getMapStatus();
		}
	}

	/** The camera last set, or null. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** The overlays on the map, in the order added (for tests). */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.onMarkerDragListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	void release() {
		overlays.clear();
		onMarkerDragListener = null;
		onMapClickListener = null;
	}

	/** The user tapping the map at a point. */
	public void performMapClick(LatLng latLng) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(latLng);
		}
	}

	/**
	 * The user dragging a draggable marker of this map to a point: drag start, move, drag end.
	 * Returns false (nothing happens) for a marker that is not draggable or not on this map.
	 */
	public boolean dragMarker(Marker marker, LatLng to) {
		if (marker == null || !marker.isDraggable() || !overlays.contains(marker)) {
			return false;
		}
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
		return true;
	}
}
