// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): an error of a
// sign-in or a request.
package com.vk.sdk.api;

public class VKError {
    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
