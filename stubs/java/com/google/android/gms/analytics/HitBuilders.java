// Stand-in for Google Analytics (not served by the package registries): builds the hits that the
// stand-in Tracker logs, as plain key/value maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public AppViewBuilder() {
            // These keys are plain names such as "type" and "category"; the real Google Analytics
            // builders key hits by measurement-protocol parameters such as "&t".
            hit.put("type", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() {
            hit.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder(String category, String action) {
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
