/** Stand-in for NeoForge's ModConfigSpec: a tree of typed config values that hold their defaults and reject invalid sets. */
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    public final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};
        private String translation;

        /** Comment and translation apply to the next value or section. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        /**
         * The comment and translation set before push are thrown away here; NeoForge keeps them as
         * the section's comment and translation key.
         */
        public Builder push(String name) {
            path.add(name);
            comment = new String[0];
            translation = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop without push");
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, name, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(this, name, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(this, name, defaultValue,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("unbalanced push: " + path);
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            if (!added.validator.test(added.defaultValue)) throw new IllegalArgumentException("invalid default for " + added.path);
            if (values.stream().anyMatch(v -> v.path.equals(added.path))) throw new IllegalArgumentException("defined twice: " + added.path);
            values.add(added);
            comment = new String[0];
            translation = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        public final List<String> path;
        public final T defaultValue;
        public final String[] comment;
        public final String translation;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> validator) {
            List<String> p = new ArrayList<>(builder.path);
            p.add(name);
            this.path = List.copyOf(p);
            this.defaultValue = defaultValue;
            this.comment = builder.comment;
            this.translation = builder.translation;
            this.validator = validator;
            this.value = defaultValue;
        }

        /**
         * Gives the stored value, which starts at the default, as soon as the value is defined;
         * NeoForge instead throws IllegalStateException until the config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            if (!validator.test(value)) throw new IllegalArgumentException("invalid value for " + path + ": " + value);
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(Builder builder, String name, E defaultValue) {
            super(builder, name, defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v));
        }
    }
}
