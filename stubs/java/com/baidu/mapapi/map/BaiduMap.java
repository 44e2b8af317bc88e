// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is not served as a
// package): keeps the overlays and the map status it is given, renders nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng target;
	private float zoom = 12;

	BaiduMap() {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applied at once, with none of the animation the Baidu map plays.
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	/** Removes all overlays. */
	public void clear() {
		overlays.clear();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** For tests: the overlays added since the last clear(). */
	public List<OverlayOptions> getOverlaysForTests() {
		return overlays;
	}

	/** For tests: the centre last set, or null. */
	public LatLng getTargetForTests() {
		return target;
	}

	/** For tests: the zoom level last set (12 before any). */
	public float getZoomForTests() {
		return zoom;
	}
}
