/*
 * Holds two public static message strings that any class can read or overwrite.
 */
package com.mibevik.droid.utils;

public class StaticData  {

	public static String stMSG_BLOCK ="";
	public static String stMSG_UNMATCH ="";

}
