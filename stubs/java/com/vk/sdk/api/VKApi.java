// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the entry
// point of the API requests.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
