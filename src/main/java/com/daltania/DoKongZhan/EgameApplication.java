/*
 * Application subclass whose onCreate only defers to the framework and adds no setup of its own.
 */
package com.daltania.DoKongZhan;

import android.app.Application;

public class EgameApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
