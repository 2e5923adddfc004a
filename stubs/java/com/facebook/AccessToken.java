// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token LoginManager made from the local
// test profile (stubs/data/facebook_profile.json).
package com.facebook;

public final class AccessToken {
	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
