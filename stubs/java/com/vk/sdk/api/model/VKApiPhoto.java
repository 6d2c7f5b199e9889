// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): an already
// uploaded photo, named by its attachment string (e.g. "photo-1_2").
package com.vk.sdk.api.model;

public class VKApiPhoto {
    public final String attachment;

    public VKApiPhoto(String attachment) {
        this.attachment = attachment;
    }
}
