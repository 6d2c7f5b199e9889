// Stand-in for the VK Android SDK's sign-in screen (a sign-in service, not rebuilt here): it signs
// in the local account at once and closes, so the screen that asked resumes as after a real
// sign-in.
package com.vk.sdk;

import android.app.Activity;
import android.os.Bundle;

public class VKOpenAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VKSdk.signIn();
        finish();
    }
}
