// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers on the main thread from the local
// test profile (stubs/data/facebook_profile.json): "me" with the asked fields, ".../permissions" with
// every permission granted, "me/invitable_friends..." with the profile's friends; null without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.LocalProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(GraphResponse response) {
				if (callback != null) callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject answer = null;
				if (accessToken != null) {
					try {
						answer = answer(LocalProfile.load());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) callback.onCompleted(new GraphResponse(answer));
			}
		});
	}

	private JSONObject answer(JSONObject profile) throws Exception {
		JSONObject answer = new JSONObject();
		if (graphPath.endsWith("/permissions")) {
			JSONArray data = new JSONArray();
			for (String permission : new String[] {"public_profile", "user_friends", "email"})
				data.put(new JSONObject().put("permission", permission).put("status", "granted"));
			answer.put("data", data);
		} else if (graphPath.startsWith("me/invitable_friends")) {
			answer.put("data", profile.getJSONArray("friends"));
		} else {
			for (String field : parameters.getString("fields", "id,name").split(","))
				if (profile.has(field)) answer.put(field, profile.get(field));
		}
		return answer;
	}
}
