// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): the app id, namespace and permissions. The stand-in sign-in needs none of them, so they
// are not kept.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
