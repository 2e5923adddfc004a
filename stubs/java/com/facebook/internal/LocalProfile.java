// Part of the Facebook SDK stand-in (no SDK class): reads the local test profile
// stubs/data/facebook_profile.json from the classpath.
package com.facebook.internal;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public final class LocalProfile {
	public static JSONObject load() throws Exception {
		InputStream in = LocalProfile.class.getClassLoader().getResourceAsStream("facebook_profile.json");
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}
}
