// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject object;

	GraphResponse(JSONObject object) {
		this.object = object;
	}

	public JSONObject getJSONObject() {
		return object;
	}

	public String getRawResponse() {
		// Re-serialised from the object, unlike the SDK, which returns the body it received.
		return object == null ? null : object.toString();
	}
}
