// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the /me request answers on the main thread
// with the asked fields of the local test profile (stubs/data/facebook_profile.json), or null without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.LocalProfile;

import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject me = null;
				if (accessToken != null) {
					try {
						JSONObject profile = LocalProfile.load();
						me = new JSONObject();
						for (String field : parameters.getString("fields", "id,name").split(","))
							if (profile.has(field)) me.put(field, profile.get(field));
					} catch (Exception e) {
						e.printStackTrace();
						me = null;
					}
				}
				if (callback != null) callback.onCompleted(me, new GraphResponse(me));
			}
		});
	}
}
