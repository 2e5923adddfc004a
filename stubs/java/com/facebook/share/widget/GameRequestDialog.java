// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: every request is sent
// locally; the registered callback gets, on the main thread, a made-up request id and the recipient
// ids of the content's comma-separated "to" list.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		final List<String> recipients = new ArrayList<String>();
		if (content.getTo() != null)
			for (String id : content.getTo().split(","))
				if (id.trim().length() > 0) recipients.add(id.trim());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) callback.onSuccess(new Result("request-" + System.currentTimeMillis(), recipients));
			}
		});
	}
}
