// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): authorize
// opens the stand-in sign-in screen over the current activity (or signs in at once when there is
// none), which signs in the local account named by stubs.StubAccount and reports the new token to
// the listener on the main thread. The sign-in lasts for the process.
package com.vk.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import stubs.StubAccount;

public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken token;

    /** The app id is not used. */
    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        if (VKUIHelper.activity != null) {
            VKUIHelper.activity.startActivity(new Intent(VKUIHelper.activity, VKOpenAuthActivity.class));
        } else {
            signIn();
        }
    }

    static void signIn() {
        final VKAccessToken newToken = new VKAccessToken(StubAccount.id());
        final VKSdkListener target = listener;
        token = newToken;
        new Handler(Looper.getMainLooper()).post(() -> target.onReceiveNewToken(newToken));
    }

    /** True when a sign-in already exists; it tells no listener. */
    public static boolean wakeUpSession() {
        return token != null;
    }

    public static boolean isLoggedIn() {
        return token != null;
    }
}
