/*
 * Holds one public static string field, SenderId, shared across the app.
 */
package com.welsavio.fmpmobile_android;

public class NotificationSettings {

	  // Sender ID
	  public static String SenderId = "YOUR_SENDER_ID";
}
