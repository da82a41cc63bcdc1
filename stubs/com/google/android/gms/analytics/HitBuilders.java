/*
 * Hits here are maps keyed by plain words such as category and action, unlike the library's
 * builders, which use Measurement Protocol parameter keys.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders (not served by any registry): each hit is built
 * into a plain map of its fields.
 */
public class HitBuilders {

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

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            hit.put("nonInteraction", String.valueOf(nonInteraction));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public TimingBuilder(String category, String variable, long value) {
            hit.put("type", "timing");
            hit.put("category", category);
            hit.put("variable", variable);
            hit.put("value", String.valueOf(value));
        }

        public TimingBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
