// Stand-in for Minecraft's Style: colour, emphasis and click action of a piece of text (immutable).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * With no equals override, styles with the same settings compare equal only when identical, unlike
 * Minecraft's, which compares fields.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold, italic, underlined, strikethrough;
    private final ClickEvent clickEvent;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.clickEvent = clickEvent;
    }

    public TextColor getColor() { return color == null ? null : TextColor.fromRgb(color); }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public boolean isEmpty() { return this == EMPTY; }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, strikethrough, clickEvent); }
    public Style withColor(ChatFormatting format) { return format.isColor() ? withColor(format.getColor()) : this; }
    public Style withBold(Boolean value) { return new Style(color, value, italic, underlined, strikethrough, clickEvent); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, underlined, strikethrough, clickEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, italic, value, strikethrough, clickEvent); }
    public Style withStrikethrough(Boolean value) { return new Style(color, bold, italic, underlined, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, italic, underlined, strikethrough, event); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }
}
