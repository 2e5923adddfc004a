/*
 * Defines the callbacks for a rewarded video ad: a load request, plus notifications for the
 * reward, load success or failure, opening, start, completion, leaving the app, closing and
 * dismissal.
 */
package utils;

import com.google.android.gms.ads.reward.RewardItem;

public interface RewardedVideoListener {
    public void loadAd();
	public void onRewarded(RewardItem reward);
	public void onRewardedVideoAdLeftApplication();
	public void onRewardedVideoAdClosed();
	public void onRewardedVideoAdFailedToLoad(int i);
	public void onRewardedVideoAdLoaded();
	public void onRewardedVideoStarted();
	public void onRewardedVideoAdOpened();
	public void onRewardedVideoCompleted();
	public void onAdDismissed();


}
