// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the "users"
// requests, answered locally with the signed-in account named by stubs.StubAccount.
package com.vk.sdk.api.methods;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import stubs.StubAccount;

public class VKApiUsers {

    /** The signed-in user; no model (an error) when nobody is signed in. */
    public VKRequest get() {
        VKList<VKApiUser> users = null;
        if (VKSdk.isLoggedIn()) {
            users = new VKList<>();
            users.add(new VKApiUser(Integer.parseInt(StubAccount.id()), StubAccount.firstName(),
                    StubAccount.lastName()));
        }
        return new VKRequest("users.get", users);
    }
}
