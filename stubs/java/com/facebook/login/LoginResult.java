// Stand-in for the Facebook SDK's com.facebook.login.LoginResult.
package com.facebook.login;

import java.util.Set;

import com.facebook.AccessToken;

/**
 * Unlike the SDK's LoginResult, this one keeps no granted-permission set.
 */
public class LoginResult {
	private final AccessToken accessToken;
	private final Set<String> recentlyDeniedPermissions;

	public LoginResult(AccessToken accessToken, Set<String> recentlyDeniedPermissions) {
		this.accessToken = accessToken;
		this.recentlyDeniedPermissions = recentlyDeniedPermissions;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public Set<String> getRecentlyDeniedPermissions() {
		return recentlyDeniedPermissions;
	}
}
