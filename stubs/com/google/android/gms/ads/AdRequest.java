// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which is not
// served: an ad service. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
