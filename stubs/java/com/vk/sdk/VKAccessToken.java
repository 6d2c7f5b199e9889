// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the token of
// the signed-in local account.
package com.vk.sdk;

public class VKAccessToken {
    public final String userId;

    public VKAccessToken(String userId) {
        this.userId = userId;
    }
}
