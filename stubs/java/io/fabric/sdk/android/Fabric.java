// Stand-in for Fabric's io.fabric.sdk.android.Fabric: does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	public static void with(Context context, Kit... kits) {
	}
}
