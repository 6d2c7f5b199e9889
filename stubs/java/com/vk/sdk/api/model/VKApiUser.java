// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): a VK user.
package com.vk.sdk.api.model;

public class VKApiUser {
    public final int id;
    public final String first_name;
    public final String last_name;

    public VKApiUser(int id, String firstName, String lastName) {
        this.id = id;
        this.first_name = firstName;
        this.last_name = lastName;
    }

    public int getId() {
        return id;
    }
}
