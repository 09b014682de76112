/*
 * Application class that adds nothing to DCloudApplication; onCreate only calls the superclass.
 */
package com.ralvenex.avr;

import io.dcloud.application.DCloudApplication;

public class MiaoApplication extends DCloudApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
