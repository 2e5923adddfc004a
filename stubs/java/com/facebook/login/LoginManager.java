// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: signs in as the local test profile
// (stubs/data/facebook_profile.json), grants every permission asked, and calls the registered callback
// on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.LocalProfile;

public class LoginManager {
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	/**
	 * The CallbackManager is ignored: the SDK delivers login results through it from
	 * onActivityResult, while this stub calls the callback directly.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AccessToken token;
				try {
					token = new AccessToken(LocalProfile.load().getString("token"));
				} catch (Exception e) {
					if (callback != null) callback.onError(new FacebookException(String.valueOf(e)));
					return;
				}
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) callback.onSuccess(new LoginResult(token, new HashSet<String>()));
			}
		});
	}
}
