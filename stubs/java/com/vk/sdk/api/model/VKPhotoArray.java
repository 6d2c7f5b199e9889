// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the photos
// attached to a post.
package com.vk.sdk.api.model;

public class VKPhotoArray extends VKList<VKApiPhoto> {
}
