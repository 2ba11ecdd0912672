// Stand-in for Component (Minecraft): chat text; getString() gives the plain text with inline § codes kept.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    @Override
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
