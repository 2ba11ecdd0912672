// Stand-in for a key binding (Minecraft): a key that counts presses until the mod consumes them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int glfwKey, String category) {
        this.keyCode = glfwKey;
        ALL.add(this);
    }

    /** Every key mapping made so far. */
    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(ALL);
    }

    public int getKeyCode() { return keyCode; }

    /** One press of the bound key. */
    public void click() {
        clickCount++;
    }

    /** True (and one press fewer) while presses are waiting. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
