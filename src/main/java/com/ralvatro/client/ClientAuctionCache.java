package com.ralvatro.client;

import net.minecraft.nbt.CompoundTag;

/** Client-side mirror of the auction board. */
public class ClientAuctionCache {
    private static CompoundTag data = new CompoundTag();
    private static int version = 0;

    /**
     * Keeps the given tag, not a copy; the version bumps on every call, even for identical data.
     */
    public static void update(CompoundTag newData) {
        data = newData;
        version++;
    }

    public static CompoundTag get() {
        return data;
    }

    /** Bumps on every update so a screen can tell fresh data from data it has already seen. */
    public static int getVersion() {
        return version;
    }
}
