// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): told the id of a new post.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {

    @Override
    public abstract void onComplete(String postId);
}
