// Stand-in for Minecraft's OptionInstance: one option's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    private String caption;
    private IntRange range;
    private java.util.function.Consumer<T> onValueUpdate = ignored -> {};

    /** An option with its caption key, tooltip, label, allowed values, saved form and change hook. */
    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, Object values,
                          com.mojang.serialization.Codec<T> codec, T initial, java.util.function.Consumer<T> onValueUpdate) {
        this(initial);
        this.caption = caption;
        this.onValueUpdate = onValueUpdate;
        if (values instanceof IntRange intRange) this.range = intRange;
    }

    /** The allowed values when they are an int range, else null. */
    public IntRange intRange() { return range; }

    public String caption() { return caption; }

    /** The allowed values (an IntRange for number sliders). */
    public Object values() { return range; }

    public static OptionInstance<Boolean> createBoolean(String caption, boolean initial) {
        return new OptionInstance<>(caption, noTooltip(), (label, value) -> net.minecraft.network.chat.Component.literal(String.valueOf(value)),
                null, com.mojang.serialization.Codec.BOOL, initial, ignored -> {});
    }

    public static <T> TooltipSupplier<T> noTooltip() { return value -> null; }

    @FunctionalInterface
    public interface TooltipSupplier<T> { net.minecraft.client.gui.components.Tooltip apply(T value); }

    @FunctionalInterface
    public interface CaptionBasedToString<T> { net.minecraft.network.chat.Component toString(net.minecraft.network.chat.Component caption, T value); }

    /** Whole numbers from min to max inclusive. */
    public record IntRange(int minInclusive, int maxInclusive) {
        public java.util.Optional<Integer> validateValue(Integer value) {
            return value >= minInclusive && value <= maxInclusive ? java.util.Optional.of(value) : java.util.Optional.empty();
        }
    }

    public T get() { return value; }

    public void set(T value) {
        this.value = value;
        if (onValueUpdate != null) onValueUpdate.accept(value);
    }
}
