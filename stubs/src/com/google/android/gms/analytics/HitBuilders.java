// Stand-in: replaces Google Play services' analytics HitBuilders. Each builder gathers the fields
// of one hit, in the order they were set after its "hitType", into the Map that Tracker.send logs.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    private static class HitBuilder {
        final Map<String, String> fields = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            fields.put("hitType", hitType);
        }

        /**
         * The real builders key their fields by Measurement Protocol parameters such as "&t" and
         * "&ec", while this stub uses plain names such as "hitType" and "category".
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            fields.put("variable", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class DimensionBuilder extends HitBuilder {
        public DimensionBuilder() {
            super("dimension");
        }

        public DimensionBuilder setName(String name) {
            fields.put("name", name);
            return this;
        }

        public DimensionBuilder setValue(boolean value) {
            fields.put("value", String.valueOf(value));
            return this;
        }
    }
}
