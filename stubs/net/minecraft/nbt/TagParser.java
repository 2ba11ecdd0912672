// Stand-in for TagParser (Minecraft): reads the SNBT text that the tags' toString() writes back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern INTEGER = Pattern.compile("-?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("-?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:[eE]-?[0-9]+)?");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses one SNBT compound; anything but whitespace after it is an error. */
    public static CompoundTag parseTag(String snbt) throws CommandSyntaxException {
        if (snbt == null) throw error("Expected compound tag, got nothing", "", 0);
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.readCompound();
        p.skipWhitespace();
        if (p.pos < p.text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    // ---- reader ----

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peekIs(char c) {
        skipWhitespace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean isUnquotedChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length() && isUnquotedChar(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        pos++;
        StringBuilder b = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) break;
                char n = text.charAt(pos++);
                if (n != '\\' && n != '"') throw error("Invalid escape sequence '\\" + n + "'");
                b.append(n);
            } else if (c == '"') {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected key");
        char c = text.charAt(pos);
        // Only double quotes start a quoted key or value in this stub; Minecraft's parser also
        // accepts single-quoted strings, which here fail as a missing key or value.
        if (c == '"') return readQuoted();
        String key = readUnquoted();
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected value");
        char c = text.charAt(pos);
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"') return StringTag.valueOf(readQuoted());
        int start = pos;
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        Tag t = typed(word);
        if (t == null) {
            pos = start;
            throw error("Invalid value '" + word + "'");
        }
        return t;
    }

    /** Classifies an unquoted word as a number (by suffix) or a string. */
    private static Tag typed(String w) {
        try {
            char last = w.charAt(w.length() - 1);
            String body = w.substring(0, w.length() - 1);
            // Only the b, l and d suffixes are read here; Minecraft's parser also reads s (short)
            // and f (float) suffixes and turns true/false into bytes, which this stub keeps as
            // strings.
            switch (last) {
                case 'b', 'B' -> { if (INTEGER.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body)); }
                case 'l', 'L' -> { if (INTEGER.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body)); }
                case 'd', 'D' -> { if (DECIMAL.matcher(body).matches()) return DoubleTag.valueOf(Double.parseDouble(body)); }
                default -> { }
            }
            if (INTEGER.matcher(w).matches()) return IntTag.valueOf(Integer.parseInt(w));
            if (DECIMAL.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w));
        } catch (NumberFormatException e) {
            // out of range: falls through to a string, as an unquoted word
        }
        return StringTag.valueOf(w);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peekIs('}')) {
            pos++;
            return tag;
        }
        while (true) {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            skipWhitespace();
            if (peekIs(',')) {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';') {
            char kind = text.charAt(pos);
            // Only [I; and [L; arrays are read in this stub; Minecraft's parser also reads [B;
            // byte arrays, which are rejected here.
            if (kind == 'I' || kind == 'L') {
                pos += 2;
                return readArray(kind);
            }
            throw error("Invalid array type '" + kind + "'");
        }
        ListTag list = new ListTag();
        if (peekIs(']')) {
            pos++;
            return list;
        }
        while (true) {
            int at = pos;
            Tag t = readValue();
            if (!list.add(t)) {
                pos = at;
                throw error("Can't insert tag of type " + t.getId() + " into list of type " + list.getElementType());
            }
            if (peekIs(',')) {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private Tag readArray(char kind) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        if (!peekIs(']')) {
            while (true) {
                int at = pos;
                Tag t = readValue();
                boolean ok = switch (kind) {
                    case 'I' -> t instanceof ByteTag || t instanceof IntTag;
                    default -> t instanceof ByteTag || t instanceof IntTag || t instanceof LongTag;
                };
                if (!ok) {
                    pos = at;
                    throw error("Invalid element in [" + kind + ";] array");
                }
                values.add(((NumericTag) t).getAsNumber());
                if (peekIs(',')) {
                    pos++;
                    continue;
                }
                break;
            }
        }
        expect(']');
        switch (kind) {
            case 'I' -> {
                int[] a = new int[values.size()];
                for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue();
                return new IntArrayTag(a);
            }
            default -> {
                long[] a = new long[values.size()];
                for (int i = 0; i < a.length; i++) a[i] = values.get(i).longValue();
                return new LongArrayTag(a);
            }
        }
    }

    private CommandSyntaxException error(String message) {
        return error(message, text, Math.min(pos, text.length()));
    }

    private static String excerpt(String input, int cursor) {
        int from = Math.max(0, cursor - 10);
        return (from > 0 ? "..." : "") + input.substring(from, Math.min(input.length(), cursor)) + "<--[HERE]";
    }

    private static CommandSyntaxException error(String message, String input, int cursor) {
        return new CommandSyntaxException(message + " at position " + cursor + ": " + excerpt(input, cursor));
    }
}
