/*
 * Wraps the Google Mobile Ads rewarded video API behind a single object that callers drive through
 * initAds and showAd. initAds checks Play services, initializes MobileAds with the app id
 * resource, takes the shared rewarded video instance, registers this object as its listener and
 * starts a load. Every ad event is logged and then forwarded to the RewardedVideoListener given to
 * initAds, so initAds must run before showAd or any ad event. The lifecycle overrides pause,
 * resume and release the ad instance.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import utils.Logger;
import utils.RewardedVideoListener;

public class RewardVideoActivity extends Activity implements RewardedVideoAdListener  {

	private RewardedVideoAd rewardedVideoAd;
	private Activity activity;
	/**
	 * Becomes true only when Play services reports SUCCESS in initAds; while false, showAd does
	 * nothing at all.
	 */
	private boolean adEnabled = false;
	private RewardedVideoListener callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initAds(Activity activity, RewardedVideoListener callback) {
		// When Play services is unavailable, no field is set and no ad is requested, so the object
		// stays inert.
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS){
			adEnabled = true;

			this.activity = activity;
			this.callback = callback;
			MobileAds.initialize(activity, activity.getResources().getString(R.string.AD_MOB_APP_ID));

			// If getting or configuring the instance throws, rewardedVideoAd can stay null; loadAd
			// then skips the request and showAd reports a dismissal instead.
			try{
				rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
				rewardedVideoAd.setImmersiveMode(true);
				rewardedVideoAd.setRewardedVideoAdListener(this);
			}catch (Exception e){
				e.printStackTrace();
			}

			loadAd();
		}
	}

	private void loadAd(){
		// No request is made without an instance or while a video is already loaded, so a ready ad
		// is never reloaded over.
		if(rewardedVideoAd != null && !rewardedVideoAd.isLoaded()){
			AdRequest adRequest = new AdRequest.Builder().build();
			String adUnitId = activity.getResources().getString(R.string.AD_MOB_REWARD_ID);
			rewardedVideoAd.loadAd(adUnitId, adRequest);
		}
	}

	public void showAd(){
		if(adEnabled) {
			if(rewardedVideoAd != null) {
				if (rewardedVideoAd.isLoaded()) {
					rewardedVideoAd.show();
				} else {
					// The caller is told a load is under way and a new request starts; the video
					// is not played automatically, so the caller must call showAd again after
					// onRewardedVideoAdLoaded.
					callback.loadAd();
					loadAd();
				}
			}else{
				// With no ad instance the caller gets a dismissal at once, so it does not wait for
				// a video that cannot come.
				callback.onAdDismissed();
			}
		}
	}

	@Override
	protected void onPause() {
		try{
			if (rewardedVideoAd != null) {
				rewardedVideoAd.pause(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try{
			if (rewardedVideoAd != null) {
				rewardedVideoAd.resume(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try{
			rewardedVideoAd.destroy(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(rewardedVideoAd != null){
			rewardedVideoAd.destroy(this);
		}
		super.onDestroy();
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Logger.log("AD_MOB_VIDEO : rewarded video loaded");
		callback.onRewardedVideoAdLoaded();
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Logger.log("AD_MOB_VIDEO : rewarded video opened");
		callback.onRewardedVideoAdOpened();
	}

	@Override
	public void onRewardedVideoStarted() {
		Logger.log("AD_MOB_VIDEO : rewarded video started");
		callback.onRewardedVideoStarted();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Logger.log("AD_MOB_VIDEO : rewarded video closed");
		callback.onRewardedVideoAdClosed();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The reward type and amount come from the ad service; the same RewardItem is passed on to
		// the callback unchanged.
		Logger.log("AD_MOB_VIDEO : rewarded currency : " + reward.getType() + "  amount: " + reward.getAmount());
		callback.onRewarded(reward);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Logger.log("AD_MOB_VIDEO : ad left application");
		callback.onRewardedVideoAdLeftApplication();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorMessage) {
		Logger.log("AD_MOB_VIDEO : failed to load ad : " + errorMessage);
		callback.onRewardedVideoAdFailedToLoad(errorMessage);
	}

	@Override
	public void onRewardedVideoCompleted() {
		Logger.log("AD_MOB_VIDEO : rewarded video completed");
		callback.onRewardedVideoCompleted();
	}

}
