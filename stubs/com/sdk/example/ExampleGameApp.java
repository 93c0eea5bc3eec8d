/*
 * The example game's Application (stand-in for the cocos2d-x game that embeds this SDK):
 * the VK SDK must be initialised from an Application's onCreate, so the game calls
 * Constant.getinit here.
 */
package com.sdk.example;

import android.app.Application;

import com.jaldedex.jlsdk.Constant;

public class ExampleGameApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Constant.getinit(this);
	}
}
