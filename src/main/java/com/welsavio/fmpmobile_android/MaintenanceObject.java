/*
 * Declares an empty public class with no fields and only a no-argument constructor.
 */
package com.welsavio.fmpmobile_android;

public class MaintenanceObject {

	public MaintenanceObject() {

	}
	
}
