// Stand-in for Fabric (the start-up service of Crashlytics, not rebuilt here): a kit that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
