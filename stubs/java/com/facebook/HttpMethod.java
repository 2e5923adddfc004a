// Stand-in for the Facebook SDK's com.facebook.HttpMethod (the called constant).
package com.facebook;

public enum HttpMethod {
	GET
}
