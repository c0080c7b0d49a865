// Stand-in for Minecraft's Component: chat text, either literal or a translation key with arguments.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    /** The plain text (a translatable component gives its translation in the current language, else its key). */
    @Override String getString();

    default Style getStyle() { return Style.EMPTY; }

    /** The component's own content: its translation, or its literal text. */
    default ComponentContents getContents() {
        if (this instanceof MutableComponent mutable && mutable.getKey() != null) {
            return new net.minecraft.network.chat.contents.TranslatableContents(mutable.getKey(), null, mutable.getArgs());
        }
        return new net.minecraft.network.chat.contents.PlainTextContents(getString());
    }

    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return net.minecraft.util.FormattedCharSequence.forward(getString(), getStyle());
    }

    /** An editable copy of this component. */
    default MutableComponent copy() { return Component.literal(getString()).setStyle(getStyle()); }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** A translatable text with the text to show when no translation exists (the stand-in keeps no fallback: the key shows). */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return translatable(key, args);
    }
}
