// Stand-in for the VK Android SDK (a sign-in and posting service, not rebuilt here): a request
// whose answer is already known; the listener gets it on the main thread.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKRequest {
    private final String methodName;
    private final Object parsedModel;

    public VKRequest(String methodName, Object parsedModel) {
        this.methodName = methodName;
        this.parsedModel = parsedModel;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (parsedModel == null) {
                listener.onError(new VKError(methodName + ": not signed in"));
            } else {
                VKResponse response = new VKResponse();
                response.parsedModel = parsedModel;
                listener.onComplete(response);
            }
        });
    }

    public abstract static class VKRequestListener {

        public abstract void onComplete(VKResponse response);

        public void onError(VKError error) {
        }
    }
}
