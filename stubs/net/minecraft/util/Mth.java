// Stand-in for Mth (Minecraft): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** start + delta * (end - start). */
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
}
