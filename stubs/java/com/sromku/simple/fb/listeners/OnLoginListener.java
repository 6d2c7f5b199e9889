// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): told how a login went.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
