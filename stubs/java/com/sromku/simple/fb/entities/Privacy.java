// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): who may see a post. Nothing is posted, so the setting is not kept.
package com.sromku.simple.fb.entities;

public class Privacy {

    public enum PrivacySettings {
        EVERYONE
    }

    public static class Builder {

        public Builder setPrivacySettings(PrivacySettings settings) {
            return this;
        }

        public Privacy build() {
            return new Privacy();
        }
    }
}
