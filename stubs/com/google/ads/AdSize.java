/* Stand-in for the AdMob banner SDK's AdSize: only the size that WhistleActivity asks for. */
package com.google.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
