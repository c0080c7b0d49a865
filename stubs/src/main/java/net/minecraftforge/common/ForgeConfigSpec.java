// Stand-in for Forge's ForgeConfigSpec: a tree of typed, commented entries with defaults and
// validators, loaded from and saved to a TOML file through night-config.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig data;
    private Runnable saver;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return data != null;
    }

    public List<ConfigValue<?>> getValues() {
        return Collections.unmodifiableList(values);
    }

    /**
     * Takes the file's contents: every entry missing or failing its validator is set to its
     * default. Returns true when something was corrected and the file should be written again.
     */
    public boolean acceptConfig(CommentedConfig config, Runnable saver) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object converted = raw == null ? null : value.convert(raw);
            // A value that is missing, not convertible or failing its validator is reset to its
            // default here, so an out-of-range number also falls back to the default; Forge itself
            // clamps a number of the right type to the nearer bound of its range.
            if (converted == null || !value.validator.test(converted)) {
                config.set(value.path, value.defaultValue);
                corrected = true;
            } else if (converted != raw) {
                config.set(value.path, converted);
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        this.data = config;
        this.saver = saver;
        return corrected;
    }

    public void save() {
        if (saver != null) saver.run();
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private ForgeConfigSpec spec;
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        final String comment;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        Object convert(Object raw) {
            return raw;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            Object value = spec.data.get(path);
            return value == null ? defaultValue : (T) convert(value);
        }

        public void set(T value) {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            }
            spec.data.set(path, value);
        }

        public void save() {
            if (spec != null) spec.save();
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, value -> value instanceof Boolean, comment);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max, comment);
        }

        @Override Object convert(Object raw) {
            return raw instanceof Number n && n.longValue() == n.intValue() && !(raw instanceof Double) ? (Object) n.intValue() : raw;
        }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max, String comment) {
            super(path, defaultValue, value -> value instanceof Long l && l >= min && l <= max, comment);
        }

        @Override Object convert(Object raw) {
            return raw instanceof Integer || raw instanceof Long ? (Object) ((Number) raw).longValue() : raw;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, value -> value instanceof Double d && d >= min && d <= max, comment);
        }

        @Override Object convert(Object raw) {
            return raw instanceof Number n ? (Object) n.doubleValue() : raw;
        }
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            section.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder push(List<String> path) {
            section.addAll(path);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) section.remove(section.size() - 1);
            return this;
        }

        private List<String> path(List<String> name) {
            List<String> full = new ArrayList<>(section);
            full.addAll(name);
            return List.copyOf(full);
        }

        private static List<String> split(String name) {
            return Arrays.asList(name.split("\\."));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(split(name)), defaultValue, comment));
        }

        public BooleanValue define(List<String> name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(split(name), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(name), defaultValue, type::isInstance, comment));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(split(name)), defaultValue, validator, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(split(name)), defaultValue, min, max, comment));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(split(name)), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(split(name)), defaultValue, min, max, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(name), defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(name), defaultValue, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(name, defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(List<String> name, List<? extends T> defaultValue, Predicate<Object> elementValidator, boolean allowEmpty) {
            Predicate<Object> validator = value -> value instanceof List<?> list && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(path(name), defaultValue, validator, comment));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }
}
