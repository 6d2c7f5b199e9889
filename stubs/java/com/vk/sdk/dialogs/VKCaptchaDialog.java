// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the local
// sign-in never asks for a captcha, so there is nothing to show.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
