// Stand-in for Minecraft's Font: measures text at a fixed 6 pixels a character, 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(net.minecraft.util.FormattedCharSequence text) {
        int[] count = {0};
        text.accept((position, style, codePoint) -> { count[0]++; return true; });
        return count[0] * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }

    /** Word-wraps styled text to lines of at most maxWidth pixels; '\n' always breaks. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int maxWidth) {
        record Glyph(net.minecraft.network.chat.Style style, int codePoint) {}
        java.util.List<Glyph> glyphs = new java.util.ArrayList<>();
        text.getVisualOrderText().accept((position, style, codePoint) -> glyphs.add(new Glyph(style, codePoint)));
        // Unlike the real font, which wraps by the measured width of each styled glyph, this stub
        // fits maxWidth/6 characters on a line, and at least one, so 40 pixels gives 6 characters
        // and 4 pixels gives 1.
        int perLine = Math.max(1, maxWidth / 6);
        java.util.List<java.util.List<Glyph>> lines = new java.util.ArrayList<>();
        java.util.List<Glyph> line = new java.util.ArrayList<>();
        for (Glyph glyph : glyphs) {
            if (glyph.codePoint() == '\n') {
                lines.add(line);
                line = new java.util.ArrayList<>();
                continue;
            }
            line.add(glyph);
            if (line.size() > perLine) {
                int space = -1;
                for (int i = line.size() - 1; i > 0; i--) if (line.get(i).codePoint() == ' ') { space = i; break; }
                int cut = space > 0 ? space : perLine;
                lines.add(new java.util.ArrayList<>(line.subList(0, cut)));
                line = new java.util.ArrayList<>(line.subList(space > 0 ? cut + 1 : cut, line.size()));
            }
        }
        if (!line.isEmpty()) lines.add(line);
        java.util.List<net.minecraft.util.FormattedCharSequence> out = new java.util.ArrayList<>();
        for (java.util.List<Glyph> done : lines) {
            java.util.List<Glyph> copy = java.util.List.copyOf(done);
            out.add(sink -> {
                for (int i = 0; i < copy.size(); i++) if (!sink.accept(i, copy.get(i).style(), copy.get(i).codePoint())) return false;
                return true;
            });
        }
        return out;
    }
}
