// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): the base of the listeners told how an action went; both methods do nothing by default.
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onFail(String reason) {
    }
}
