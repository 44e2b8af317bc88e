/*
 * Application subclass whose onCreate only calls the platform implementation and adds no startup
 * work.
 */
package com.leo.libs.app;

import android.app.Application;

/**
 * 应用的Application基类.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
