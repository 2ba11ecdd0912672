package com.ralvatro.currency;

import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.CurrencySyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Convenience API over PlayerFileStore's credit balance. All balances are
 * persisted per-player.
 */
public class CurrencyManager {

    public static final String SYMBOL = "\u2726";
    public static final String NAME = "Restricted Coins";

    public static long get(ServerPlayer player) {
        return PlayerFileStore.get(player.getServer(), player.getUUID()).balance;
    }

    public static void set(ServerPlayer player, long amount) {
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
        // The balance never goes below 0. An add with a large negative amount clamps to 0.
        file.balance = Math.max(0, amount);
        PlayerFileStore.save(player.getUUID());
        sync(player);
    }

    public static void add(ServerPlayer player, long amount) {
        set(player, get(player) + amount);
    }

    /** Deducts amount if affordable. Returns true on success. */
    public static boolean tryTake(ServerPlayer player, long amount) {
        // Zero and negative amounts succeed without touching the balance.
        if (amount <= 0) return true;
        long balance = get(player);
        // The balance stays unchanged when it cannot cover the amount.
        if (balance < amount) return false;
        set(player, balance - amount);
        return true;
    }

    /** Records the player's name and sends the current balance to the client. */
    public static void sync(ServerPlayer player) {
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
        // In set() this runs after save, so the refreshed name is written only by a later save or
        // flush.
        file.name = player.getGameProfile().getName();
        PacketDistributor.sendToPlayer(player, new CurrencySyncPacket(get(player)));
    }
}
