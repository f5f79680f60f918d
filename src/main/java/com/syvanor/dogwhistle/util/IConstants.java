package com.syvanor.dogwhistle.util;

/**
 * Holds the per-store flags and the catalog link that WhistleActivity opens from its more-apps
 * button.
 */
public class IConstants {

	/**
	 * Change this flag value for Google Play store.
	 */
	public static final boolean FROM_GOOGLEPLAY = false;

	/**
	 * Change this flag value for Opera store.
	 */
	public static final boolean FROM_OPERA = true;

	/**
	 * Change this flag value for Amazon store.
	 */
	public static final boolean FROM_AMAZON = false;

	/**
	 * Change this flag value for lg store.
	 */
	public static final boolean FROM_LG = false;

	/**
	 * Change this flag value for Samsung store.
	 */
	public static final boolean FROM_SAMSUNG = false;

	/**
	 * Opera market URL.
	 */
	public static final String OPERA_URL = "http://www.handster.com/catalog.php?vendor_id=54419";
}
