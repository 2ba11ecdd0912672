/*
 * Gathers one player's menu state into a single compound tag and sends it to that player's client
 * as a MetaSyncPacket. The state covers the shared jackpot, free-spin and login-streak status, the
 * bet cap, which tabs are enabled, reroll allowance and per-pool pity counters. Server-wide values
 * come from MetaSavedData and the configs, and per-player values come from the cached
 * PlayerFileStore entry, so changes made there are only seen by the client after send runs again.
 */
package com.ralvatro.meta;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.gacha.GachaPool;
import com.ralvatro.network.MetaSyncPacket;
import com.ralvatro.network.QuestActionPacket;

import java.time.LocalDate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Builds + sends the MetaSyncPacket to a player. */
public final class MetaSync {
    private MetaSync() {}

    /**
     * Local calendar day as a count of days since the epoch, the unit used by the stored day
     * fields such as lastFreeSpinDay.
     */
    public static long today() { return LocalDate.now().toEpochDay(); }

    public static void send(ServerPlayer player) {
        MetaSavedData meta = MetaSavedData.get(player.getServer().overworld());
        PlayerFileStore.PlayerFile f = PlayerFileStore.get(player.getServer(), player.getUUID());

        CompoundTag data = new CompoundTag();
        data.putLong("jackpot", meta.getJackpot());
        // A player who has never spun still has the default of -1, which never equals today, so
        // the free spin shows as available.
        data.putBoolean("freeSpin", f.lastFreeSpinDay != today());
        data.putInt("streak", f.loginStreak);
        // A config value of 0 or below is sent as 1.
        data.putLong("maxBet", Math.max(1, ModConfigs.casino().maxBet));

        // Tab visibility flags (auction also requires the auction config to be enabled).
        CompoundTag tabs = new CompoundTag();
        ModConfigs.TabsConfig tc = ModConfigs.tabs();
        tabs.putBoolean("quests", tc.quests);
        tabs.putBoolean("gacha", tc.gacha);
        tabs.putBoolean("casino", tc.casino);
        tabs.putBoolean("shop", tc.shop);
        tabs.putBoolean("board", tc.board);
        tabs.putBoolean("auction", tc.auction && ModConfigs.auction().enabled);
        tabs.putBoolean("sponsor", tc.sponsor);
        data.put("tabs", tabs);

        // Reroll gate state.
        long now = System.currentTimeMillis();
        // Once a full window has passed since rerollWindowStart, the stored count is treated as
        // zero here without changing the file.
        boolean windowExpired = now - f.rerollWindowStart >= QuestActionPacket.REROLL_WINDOW_MS;
        int used = windowExpired ? 0 : f.rerollsUsed;
        // The limit of 5 is fixed rather than read from config.
        data.putInt("rerollsLeft", QuestActionPacket.MAX_REROLLS - used);
        // Minutes are rounded down, so 125000 ms left reports 2; with no rerolls used there is no
        // reset to wait for and 0 is sent.
        long resetMins = used == 0 ? 0 :
                Math.max(0, (f.rerollWindowStart + QuestActionPacket.REROLL_WINDOW_MS - now) / 60000L);
        data.putLong("rerollResetMinutes", resetMins);

        // Gacha pity progress (only for pools that have pity enabled).
        CompoundTag pity = new CompoundTag();
        for (GachaPool pool : ModConfigs.gacha().pools) {
            // Pools with neither pity threshold above zero are left out of the tag entirely, and
            // players with no counter for a pool get 0.
            if (pool.getPityEpicRolls() <= 0 && pool.getPityTopRolls() <= 0) continue;
            CompoundTag p = new CompoundTag();
            p.putInt("epic", f.pityEpic.getOrDefault(pool.getId(), 0));
            p.putInt("top", f.pityTop.getOrDefault(pool.getId(), 0));
            pity.put(pool.getId(), p);
        }
        data.put("pity", pity);

        // Sends only to this player; each player needs their own call.
        PacketDistributor.sendToPlayer(player, new MetaSyncPacket(data));
    }
}
