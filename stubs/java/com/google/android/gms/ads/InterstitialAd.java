package com.google.android.gms.ads;

/**
 * Stand-in for Play services' interstitial ad: none is ever loaded, so show() is never reached.
 */
public class InterstitialAd {

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
