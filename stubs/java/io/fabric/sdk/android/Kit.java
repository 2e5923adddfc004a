// Stand-in for Fabric's io.fabric.sdk.android.Kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
