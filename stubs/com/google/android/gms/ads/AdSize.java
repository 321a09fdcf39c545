// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), which is not
// served: an ad service. BANNER is the 320x50 banner that the app shows.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
