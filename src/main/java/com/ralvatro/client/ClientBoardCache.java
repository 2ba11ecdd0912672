/*
 * Keeps the latest Board tag in static fields; update() replaces it and increments version, which
 * a screen can compare to notice new data.
 */
package com.ralvatro.client;

import net.minecraft.nbt.CompoundTag;

/** Client-side cache of the Board tab's data. */
public class ClientBoardCache {
    private static CompoundTag data = new CompoundTag();
    private static int version = 0;

    public static void update(CompoundTag newData) {
        data = newData;
        version++;
    }

    public static CompoundTag get() {
        return data;
    }

    public static int getVersion() {
        return version;
    }
}
