package com.ralvatro.client;

import net.minecraft.nbt.CompoundTag;

/** Client-side casino meta (jackpot, max bet, enabled tabs). */
public class ClientMetaCache {
    private static CompoundTag data = new CompoundTag();

    public static void update(CompoundTag newData) {
        data = newData;
    }

    public static long getJackpot() {
        // Missing keys read as 0 or false from the tag, so an empty tag means no jackpot.
        return data.getLong("jackpot");
    }

    public static long getMaxBet() {
        long v = data.getLong("maxBet");
        // A missing, zero or negative max bet falls back to 10,000.
        return v > 0 ? v : 10_000L;
    }

    /** Defaults to enabled when unknown. */
    public static boolean tabEnabled(String id) {
        CompoundTag tabs = data.getCompound("tabs");
        // Only an explicit false disables a tab; an absent id counts as enabled.
        return !tabs.contains(id) || tabs.getBoolean(id);
    }

    public static boolean isFreeSpinAvailable() {
        return data.getBoolean("freeSpin");
    }

    public static int getStreak() {
        return data.getInt("streak");
    }

    public static int getRerollsLeft() {
        return data.getInt("rerollsLeft");
    }

    public static long getRerollResetMinutes() {
        return data.getLong("rerollResetMinutes");
    }

    /** Pity counters for a pool as {epic, top}, or null if the pool has none. */
    public static int[] getPity(String poolId) {
        CompoundTag pity = data.getCompound("pity");
        // The contains check separates a pool with no pity entry from one whose counters are zero.
        if (!pity.contains(poolId)) return null;
        CompoundTag p = pity.getCompound(poolId);
        return new int[] {p.getInt("epic"), p.getInt("top")};
    }
}
