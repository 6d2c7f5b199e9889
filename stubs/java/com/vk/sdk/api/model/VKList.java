// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): a list of
// API objects.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
}
