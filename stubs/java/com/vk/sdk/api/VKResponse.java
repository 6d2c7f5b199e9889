// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): the answer of
// a request.
package com.vk.sdk.api;

public class VKResponse {
    public Object parsedModel;
}
