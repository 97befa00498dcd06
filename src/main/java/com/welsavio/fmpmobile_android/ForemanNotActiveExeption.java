/*
 * Checked exception carrying no message or data; only its type matters.
 */
package com.welsavio.fmpmobile_android;

public class ForemanNotActiveExeption extends Exception
{

	private static final long serialVersionUID = 1L;

}
