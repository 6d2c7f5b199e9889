// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): login signs in the local account named by stubs.StubAccount at once (no Facebook page is
// opened), getProfile returns that account and publish posts nowhere. Listeners are called on the
// main thread. The sign-in lasts for the process.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import stubs.StubAccount;

public class SimpleFacebook {
    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static boolean loggedIn;
    private static int lastPostId;

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    /** The stand-in sign-in needs no configuration. */
    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void login(final OnLoginListener listener) {
        loggedIn = true;
        onMainThread(listener::onLogin);
    }

    public void getProfile(final OnProfileListener listener) {
        onMainThread(() -> {
            if (loggedIn) {
                listener.onComplete(new Profile(StubAccount.id(), StubAccount.firstName(), StubAccount.lastName()));
            } else {
                listener.onFail("not logged in");
            }
        });
    }

    /** Nothing is posted (only logged); the listener gets a new local post id. */
    public void publish(final Feed feed, boolean withDialog, final OnPublishListener listener) {
        onMainThread(() -> {
            if (loggedIn) {
                Log.d("SimpleFacebook", "not posted: " + feed.getMessage());
                listener.onComplete("local-post-" + (++lastPostId));
            } else {
                listener.onFail("not logged in");
            }
        });
    }

    private static void onMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** The stand-in sign-in starts no activity, so no result is ever its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
