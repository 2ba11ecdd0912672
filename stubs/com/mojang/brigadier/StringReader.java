// Stand-in for com.mojang.brigadier.StringReader (Brigadier): a cursor over the command text with small token readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string == null ? "" : string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        // The cursor is clamped into 0..length here, while Brigadier's StringReader stores the
        // value as given.
        this.cursor = Math.max(0, Math.min(cursor, string.length()));
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    @Override
    public boolean canRead() {
        return cursor < string.length();
    }

    public boolean canRead(int chars) {
        return cursor + chars <= string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    /** Letters, digits and _ - . + make up an unquoted word. */
    public static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isWordChar(peek())) cursor++;
        return string.substring(start, cursor);
    }

    private String readNumberToken() {
        int start = cursor;
        while (canRead()) {
            char c = peek();
            // The '+' character counts as part of a number here but not in Brigadier, so "+5"
            // reads as 5 here, while Brigadier reads no number and throws "Expected integer".
            if ((c >= '0' && c <= '9') || c == '-' || c == '.' || c == '+') cursor++;
            else break;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken();
        if (token.isEmpty()) throw new CommandSyntaxException("Expected integer");
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + token + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken();
        if (token.isEmpty()) throw new CommandSyntaxException("Expected long");
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid long '" + token + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken();
        if (token.isEmpty()) throw new CommandSyntaxException("Expected double");
        try {
            double d = Double.parseDouble(token);
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid double '" + token + "'");
        }
    }

    @Override
    public String toString() {
        return string.substring(0, cursor) + "|" + string.substring(cursor);
    }
}
