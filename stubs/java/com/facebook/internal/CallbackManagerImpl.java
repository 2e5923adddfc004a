// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl: the local stand-ins answer
// without an activity result, so no result is ever pending here.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
