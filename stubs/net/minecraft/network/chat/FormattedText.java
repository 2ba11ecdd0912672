// Stand-in for FormattedText (Minecraft): a piece of text that Font.split can wrap.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        String s = text == null ? "" : text;
        return new FormattedText() {
            @Override
            public String getString() { return s; }

            @Override
            public String toString() { return s; }
        };
    }
}
