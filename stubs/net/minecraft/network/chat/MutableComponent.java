// Stand-in for MutableComponent (Minecraft): a Component whose text can be appended to.
package net.minecraft.network.chat;

import java.util.Objects;

public class MutableComponent implements Component {
    private final StringBuilder text;

    public MutableComponent(String text) {
        this.text = new StringBuilder(text == null ? "" : text);
    }

    @Override
    public String getString() { return text.toString(); }

    public MutableComponent append(String more) {
        text.append(more);
        return this;
    }

    public MutableComponent append(Component more) {
        if (more != null) text.append(more.getString());
        return this;
    }

    @Override
    public String toString() { return getString(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && getString().equals(c.getString());
    }

    @Override
    public int hashCode() { return Objects.hashCode(getString()); }
}
