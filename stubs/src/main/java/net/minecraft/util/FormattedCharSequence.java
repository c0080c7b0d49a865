// Stand-in for Minecraft's FormattedCharSequence: a styled run of code points that can be visited.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed to the sink as it is in this stub; Minecraft
                // substitutes U+FFFD for it.
                int codePoint = text.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = new ArrayList<>(parts);
        return sink -> {
            for (FormattedCharSequence part : copy) if (!part.accept(sink)) return false;
            return true;
        };
    }
}
