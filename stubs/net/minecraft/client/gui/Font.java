// Stand-in for the GUI font (Minecraft): fixed-width metrics (6 px a character, § codes take no room) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Advance of every character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    /** Width in GUI pixels: 6 per code point, § and the character after it count 0. */
    public int width(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c == '\u00A7') { i += 2; continue; }
            i += Character.charCount(text.codePointAt(i));
            n++;
        }
        return n * CHAR_WIDTH;
    }

    /** The longest start of text whose width is at most maxWidth (never cuts a § pair). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\u00A7') { i = Math.min(text.length(), i + 2); continue; }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    /**
     * Word-wraps the text to lines no wider than maxWidth. Breaks at spaces (the space at a break is
     * dropped), splits over-long words, honours '\n', and carries § formatting over to the next line.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text == null ? "" : text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.of(line));
        }
        return out;
    }

    /** The wrapped lines as plain strings (still holding their § codes). */
    public List<String> wrap(String text, int maxWidth) {
        List<String> raw = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) wrapParagraph(paragraph, Math.max(CHAR_WIDTH, maxWidth), raw);
        List<String> lines = new ArrayList<>();
        String carry = "";
        for (String line : raw) {
            String full = carry + line;
            lines.add(full);
            carry = formattingAtEnd(full);
        }
        return lines;
    }

    private void wrapParagraph(String paragraph, int maxWidth, List<String> lines) {
        String current = "";
        for (String word : paragraph.split(" ", -1)) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (width(candidate) <= maxWidth) {
                current = candidate;
                continue;
            }
            if (!current.isEmpty()) lines.add(current);
            current = word;
            while (width(current) > maxWidth) {
                String head = plainSubstrByWidth(current, maxWidth);
                if (head.isEmpty()) head = current.substring(0, Character.charCount(current.codePointAt(0)));
                lines.add(head);
                current = current.substring(head.length());
            }
        }
        lines.add(current);
    }

    /** The § codes in effect at the end of s (a colour code or §r clears earlier styles). */
    static String formattingAtEnd(String s) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i++) {
            if (s.charAt(i) != '\u00A7') continue;
            char code = Character.toLowerCase(s.charAt(i + 1));
            if ("0123456789abcdef".indexOf(code) >= 0) {
                codes.setLength(0);
                codes.append('\u00A7').append(code);
            } else if (code == 'r') {
                codes.setLength(0);
            } else if ("klmno".indexOf(code) >= 0) {
                codes.append('\u00A7').append(code);
            }
            i++;
        }
        return codes.toString();
    }
}
