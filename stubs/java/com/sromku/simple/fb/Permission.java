// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_ACTION,
    USER_STATUS,
    USER_ABOUT_ME;

    public enum Type {
        READ,
        PUBLISH
    }
}
