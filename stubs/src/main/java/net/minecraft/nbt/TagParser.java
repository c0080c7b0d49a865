// Stand-in for Minecraft's TagParser: reads SNBT text ({key:value,...}, [lists], quoted or bare
// strings, numbers with b/s/L/f/d suffixes, true/false) into tags.
package net.minecraft.nbt;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /**
     * Errors come as an unchecked IllegalArgumentException naming the position and text, where
     * Minecraft's parser throws a checked CommandSyntaxException.
     */
    public static CompoundTag parseCompoundFully(String text) {
        TagParser parser = new TagParser(text);
        parser.skip();
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.pos != text.length()) throw parser.error("Trailing data");
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in " + text);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private void expect(char c) {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean take(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (take('}')) return tag;
        do {
            skip();
            String key = string();
            expect(':');
            tag.put(key, value());
        } while (take(','));
        expect('}');
        return tag;
    }

    private Tag value() {
        skip();
        if (pos >= text.length()) throw error("Expected a value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        // Only plain lists are read; Minecraft's typed array syntax such as [I;1,2] fails here
        // with "Expected ']'" instead of giving an int array tag.
        if (c == '[') {
            pos++;
            ListTag list = new ListTag();
            if (take(']')) return list;
            do list.add(value()); while (take(','));
            expect(']');
            return list;
        }
        boolean quoted = c == '"' || c == '\'';
        String word = string();
        return quoted ? StringTag.valueOf(word) : scalar(word);
    }

    private String string() {
        char c = text.charAt(pos);
        if (c == '"' || c == '\'') {
            pos++;
            StringBuilder out = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != c) {
                if (text.charAt(pos) == '\\') pos++;
                out.append(text.charAt(pos++));
            }
            if (pos >= text.length()) throw error("Unterminated string");
            pos++;
            return out.toString();
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+:".indexOf(text.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw error("Expected a key or value");
        return text.substring(start, pos);
    }

    private static Tag scalar(String word) {
        if (word.equals("true")) return ByteTag.valueOf((byte) 1);
        if (word.equals("false")) return ByteTag.valueOf((byte) 0);
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            switch (suffix) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(number));
                case 's': return ShortTag.valueOf(Short.parseShort(number));
                case 'l': return LongTag.valueOf(Long.parseLong(number));
                case 'f': return FloatTag.valueOf(Float.parseFloat(number));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(number));
                default:
                    return word.contains(".") ? DoubleTag.valueOf(Double.parseDouble(word)) : IntTag.valueOf(Integer.parseInt(word));
            }
        } catch (NumberFormatException notNumber) {
            return StringTag.valueOf(word);
        }
    }
}
