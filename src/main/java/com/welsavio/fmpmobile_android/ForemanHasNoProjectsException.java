/*
 * Checked exception with no fields; its type alone signals the condition.
 */
package com.welsavio.fmpmobile_android;

public class ForemanHasNoProjectsException extends Exception
{

	private static final long serialVersionUID = 1L;

}
