// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (the SDK is not served as a package).
package com.baidu.mapapi.map;

/** What an overlay is built from; MarkerOptions is the only kind used. */
public abstract class OverlayOptions {
}
