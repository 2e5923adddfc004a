// Stand-in for Play services ads' com.google.android.gms.ads.AdRequest: carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
