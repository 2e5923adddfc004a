// Stand-in for the in-app billing helper (an IabHelper-style library, com.inapp.billing): set-up
// succeeds, the inventory is empty and every purchase ends unpaid (user cancelled, no Purchase).
// Listeners are called on the main thread. Nothing here makes a purchase pass.
package com.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper {
	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void prepare() {
	}

	public void startSetup(OnSetupFinishedListener listener) {
		main.post(() -> listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful.")));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		main.post(() -> listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), new Inventory()));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		main.post(() -> listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Successful consume of sku " + purchase.sku)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
		main.post(() -> listener.onIabPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
