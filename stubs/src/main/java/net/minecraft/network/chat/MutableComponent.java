// Stand-in for Minecraft's MutableComponent: a literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    private Style style = Style.EMPTY;

    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(net.minecraft.ChatFormatting... formats) {
        for (net.minecraft.ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    /** This text in its style, then each sibling in its own style (or this one when it has none). */
    @Override public net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        List<net.minecraft.util.FormattedCharSequence> parts = new ArrayList<>();
        parts.add(net.minecraft.util.FormattedCharSequence.forward(own(), style));
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent child && child.style.isEmpty() && !style.isEmpty()) {
                parts.add(net.minecraft.util.FormattedCharSequence.forward(child.getString(), style));
            } else {
                parts.add(sibling.getVisualOrderText());
            }
        }
        return net.minecraft.util.FormattedCharSequence.composite(parts);
    }

    public Object[] getArgs() { return args; }

    public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    /** The literal text, or the key's translation in the current language with the arguments in its %s places. */
    private String own() {
        if (text != null) return text;
        String pattern = net.minecraft.locale.Language.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(own());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }

    /** Equal when the text (or key and arguments), the style and the siblings are. */
    @Override public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent that && java.util.Objects.equals(text, that.text)
                && java.util.Objects.equals(key, that.key) && java.util.Arrays.equals(args, that.args)
                && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, java.util.Arrays.hashCode(args), style, siblings); }

    /** A copy of this component (its own style and siblings list). */
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }
}
