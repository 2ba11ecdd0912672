// Stand-in for MutableComponent (Minecraft): the Component that Component.literal and empty make.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    public MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getString() { return text; }

    @Override
    public String toString() { return getString(); }
}
