// Stand-in for Simple Facebook (a wrapper of the Facebook sign-in and posting service, not rebuilt
// here): the content of a post. Nothing is posted, so only the message is kept (for the log).
package com.sromku.simple.fb.entities;

public class Feed {
    private final String message;

    private Feed(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private String message;

        public Builder setName(String name) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        public Builder setPrivacy(Privacy privacy) {
            return this;
        }

        public Feed build() {
            return new Feed(message);
        }
    }
}
