// Stand-in for FormattedCharSequence (Minecraft): one laid-out line of text, here just a holder of its String.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    private FormattedCharSequence(String text) {
        this.text = text == null ? "" : text;
    }

    public static FormattedCharSequence of(String text) {
        return new FormattedCharSequence(text);
    }

    public String getText() { return text; }

    @Override
    public String toString() { return text; }
}
