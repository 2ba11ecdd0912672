// Stand-in for MutableComponent (Minecraft): the Component that Component.literal and empty make.
package net.minecraft.network.chat;

import java.util.Objects;

public class MutableComponent implements Component {
    private final String text;

    public MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getString() { return text; }

    @Override
    public String toString() { return getString(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && getString().equals(c.getString());
    }

    @Override
    public int hashCode() { return Objects.hashCode(getString()); }
}
