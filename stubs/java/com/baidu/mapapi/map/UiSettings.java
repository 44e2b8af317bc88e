// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (the SDK is not served as a
// package); the app only declares a field of this type.
package com.baidu.mapapi.map;

public class UiSettings {
}
