// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): keeps the
// activity on screen, over which authorize opens the stand-in sign-in screen.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

    static Activity activity;

    public static void onCreate(Activity activity) {
        VKUIHelper.activity = activity;
    }

    public static void onResume(Activity activity) {
        VKUIHelper.activity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (VKUIHelper.activity == activity) VKUIHelper.activity = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
