/*
 * Reads the book's $(...) markup. $(br) is a line break, $(br2) and $(p) a blank line, $(li) a
 * bullet line; $(l), $(bold), $(o), $(italic), $(n), $(m) and the colour codes ($(0)..$(f), $(#rgb),
 * $(#rrggbb), $(item), $(thing)) change the style until $() resets it. $(l:path) ... $(/l) is a link
 * to another entry, carried as a "legacyguide:<path>" run-command click event. $(k:key) shows the
 * key name. Any other tag is dropped.
 */
package hu.belnevik.legacyguide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Guide markup to styled components and to plain text. */
public final class GuideMarkup {
    /**
     * RGB colour given to the text between $(l:path) and $(/l).
     */
    private static final int LINK = 0x325B27;
    private static final int THING = 0x4A6B8C;

    /**
     * A stretch of text that shares one style. runs produces them in order, and parse and plain
     * both consume the same sequence.
     */
    private record Run(String text, Style style) {}

    public static Component parse(String markup) {
        MutableComponent out = Component.empty();
        // Each run becomes its own literal sibling under an unstyled root, so a run's style
        // applies only to its own text.
        for (Run run : runs(markup)) out.append(Component.literal(run.text()).setStyle(run.style()));
        return out;
    }

    public static String plain(String markup) {
        StringBuilder out = new StringBuilder();
        // Styles and click events are dropped, but breaks, bullets and key names survive because
        // runs inserts them as literal text.
        for (Run run : runs(markup)) out.append(run.text());
        return out.toString();
    }

    /**
     * Text accumulates until a tag changes the style, then is flushed with the old style. For
     * example, "a$(bold)b$()c" yields ("a", empty), ("b", bold) and ("c", empty).
     */
    private static List<Run> runs(String markup) {
        List<Run> runs = new ArrayList<>();
        Style style = Style.EMPTY;
        Style beforeLink = null;
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < markup.length()) {
            int open = markup.indexOf("$(", i);
            int close = open < 0 ? -1 : markup.indexOf(')', open);
            // A "$(" with no later ")" is not a tag: everything from i onward, including the "$(",
            // is kept as literal text.
            if (open < 0 || close < 0) {
                text.append(markup, i, markup.length());
                break;
            }
            text.append(markup, i, open);
            // The tag ends at the first ")", so a tag can never contain ")".
            String tag = markup.substring(open + 2, close);
            i = close + 1;
            switch (tag) {
                case "br" -> text.append('\n');
                case "br2", "p" -> text.append("\n\n");
                case "li" -> text.append("\n\u2022 ");
                default -> {
                    if (tag.startsWith("k:")) {
                        text.append(tag.substring(2));
                        // continue skips the style check below; the key name joins the current run
                        // unchanged.
                        continue;
                    }
                    Style next = style(tag, style);
                    if (tag.startsWith("l:")) {
                        // The current style is saved so $(/l) can restore it. The link colour,
                        // underline and click event are layered on top of whatever style is
                        // active.
                        beforeLink = style;
                        next = style.withColor(LINK).withUnderlined(true)
                                .withClickEvent(new ClickEvent.RunCommand("legacyguide:" + tag.substring(2)));
                    } else if (tag.equals("/l")) {
                        // A $(/l) with no open link falls back to the empty style.
                        next = beforeLink == null ? Style.EMPTY : beforeLink;
                        beforeLink = null;
                    } else if (tag.isEmpty()) {
                        // $() clears any pending link, so a later stray $(/l) also resets to
                        // empty.
                        beforeLink = null;
                    }
                    // This is a reference comparison: unknown tags get the same Style object back
                    // from style(...), so they never split a run.
                    if (next != style) {
                        if (!text.isEmpty()) runs.add(new Run(text.toString(), style));
                        text.setLength(0);
                        style = next;
                    }
                }
            }
        }
        if (!text.isEmpty()) runs.add(new Run(text.toString(), style));
        return runs;
    }

    private static Style style(String tag, Style style) {
        return switch (tag) {
            case "" -> Style.EMPTY;
            // Here "l" means bold, not a link; the link form is "l:path", which is handled in
            // runs.
            case "l", "bold" -> style.withBold(true);
            case "o", "italic", "italics" -> style.withItalic(true);
            case "n", "underline" -> style.withUnderlined(true);
            case "m", "strike" -> style.withStrikethrough(true);
            case "item", "thing" -> style.withColor(THING);
            default -> {
                // Single-character codes are honoured only when ChatFormatting treats them as
                // colours (0-9, a-f). Format codes such as "k" or "r" fall through and leave the
                // style unchanged.
                if (tag.length() == 1 && ChatFormatting.getByCode(tag.charAt(0)) != null
                        && ChatFormatting.getByCode(tag.charAt(0)).isColor()) {
                    yield style.withColor(ChatFormatting.getByCode(tag.charAt(0)));
                }
                if (tag.matches("#[0-9a-fA-F]{6}")) yield style.withColor(Integer.parseInt(tag.substring(1), 16));
                if (tag.matches("#[0-9a-fA-F]{3}")) {
                    int rgb = Integer.parseInt(tag.substring(1), 16);
                    // Each hex digit is multiplied by 17 to widen it to a byte. For example,
                    // "#f80" gives 15*17=255, 8*17=136 and 0, which is 0xFF8800.
                    yield style.withColor(((rgb >> 8 & 15) * 17) << 16 | ((rgb >> 4 & 15) * 17) << 8 | (rgb & 15) * 17);
                }
                yield style;
            }
        };
    }

    private GuideMarkup() {}
}
