// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: every link share succeeds
// locally; the registered callback gets a made-up post id on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public enum Mode {
		FEED
	}

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) callback.onSuccess(new Sharer.Result("post-" + System.currentTimeMillis()));
			}
		});
	}

	public void show(ShareLinkContent content, Mode mode) {
		show(content);
	}
}
