// Stand-in for Play services ads' com.google.android.gms.ads.reward.RewardedVideoAd: a local video
// that always loads, and when shown plays through at once (opened, started, completed, rewarded
// with 10 "coins", closed). Every listener call is posted to the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setImmersiveMode(boolean immersiveMode) {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		main.post(() -> {
			loaded = true;
			listener.onRewardedVideoAdLoaded();
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		final RewardItem reward = new RewardItem() {
			public String getType() {
				return "coins";
			}

			public int getAmount() {
				return 10;
			}
		};
		main.post(() -> listener.onRewardedVideoAdOpened());
		main.post(() -> listener.onRewardedVideoStarted());
		main.post(() -> listener.onRewardedVideoCompleted());
		main.post(() -> listener.onRewarded(reward));
		main.post(() -> listener.onRewardedVideoAdClosed());
	}

	public void pause(Context context) {
	}

	public void resume(Context context) {
	}

	public void destroy(Context context) {
	}
}
