/*
 * Builds a per-player NBT snapshot of the board and sends it to that player as a BoardDataPacket.
 * shared() assembles the part that is the same for every viewer: the top-10 balances, login
 * rewards, bounty minimum, three weekly top-5 lists and the weekly prize. It keeps that part in a
 * static cache for five seconds. build() copies it and adds the viewer's own bounty, community
 * goal and lottery fields. broadcast() runs send for each online player, so within one window they
 * all reuse one cached shared tag, and invalidateCache() lets callers force a rebuild early.
 */
package com.ralvatro.meta;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.goal.CommunityGoalManager;
import com.ralvatro.network.BoardDataPacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pushes board state to clients. The shared portion (baltop, login rewards,
 * weekly leaderboards, config values) is cached for a few seconds to spare NBT
 * rebuilds; bounties, the community goal and lottery data are added per viewer.
 */
public final class BoardSync {
    private BoardSync() {}

    /**
     * The viewer passed to build is the recipient, so per-viewer fields such as "mine" and
     * "myTickets" describe that player.
     */
    public static void send(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new BoardDataPacket(build(player.getServer(), player)));
    }

    /** Forces the cached shared portion to rebuild on the next request. */
    public static synchronized void invalidateCache() { cachedShared = null; }

    /**
     * Each player gets a separate packet; at most the first send after the cache expires rebuilds
     * the shared part, and the rest copy it.
     */
    public static void broadcast(MinecraftServer server) {
        for (var p : server.getPlayerList().getPlayers()) send(p);
    }

    /**
     * Static state guarded by the class lock: shared() and invalidateCache() are both static
     * synchronized, so a reset cannot interleave with a rebuild.
     */
    private static CompoundTag cachedShared = null;
    private static long cachedAt = 0;
    /**
     * Cache lifetime in milliseconds; with cachedAt = 1000 a request at 5999 reuses the tag, while
     * one at 6000 rebuilds it.
     */
    private static final long CACHE_MS = 5_000;

    private static synchronized CompoundTag shared(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Returns the cached instance itself, so callers must copy it before adding fields, as
        // build does, or per-viewer data would end up in every later packet.
        if (cachedShared != null && now - cachedAt < CACHE_MS) return cachedShared;
        CompoundTag tag = new CompoundTag();

        ListTag top = new ListTag();
        // Each entry pairs a name (key) with an amount (value), as written into the row.
        for (var e : PlayerFileStore.getTop(server, 10)) {
            CompoundTag row = new CompoundTag();
            row.putString("name", e.getKey());
            row.putLong("amount", e.getValue());
            top.add(row);
        }
        tag.put("baltop", top);
        // putLongArray needs a primitive long[], so the configured list of boxed values is unboxed
        // here.
        long[] rewards = ModConfigs.rewards().loginRewards.stream()
                .mapToLong(Long::longValue).toArray();
        tag.putLongArray("loginRewards", rewards);
        tag.putLong("bountyMin", ModConfigs.rewards().bountyMinimum);

        // weekly leaderboards (top 5 each)
        List<Map.Entry<UUID, PlayerFileStore.PlayerFile>> files = PlayerFileStore.all(server);
        ListTag weekCasino = new ListTag();
        // Only positive weekly casino totals qualify; the comparator takes b before a to sort
        // descending, then limit(5) keeps the top five.
        files.stream().filter(e -> e.getValue().weekCasino > 0)
                .sorted((a, b) -> Long.compare(b.getValue().weekCasino, a.getValue().weekCasino)).limit(5)
                .forEach(e -> {
                    CompoundTag row = new CompoundTag();
                    row.putString("name", e.getValue().name); row.putLong("amount", e.getValue().weekCasino);
                    weekCasino.add(row);
                });
        tag.put("weekCasino", weekCasino);
        ListTag weekQuests = new ListTag();
        files.stream().filter(e -> e.getValue().weekQuests > 0)
                .sorted((a, b) -> Integer.compare(b.getValue().weekQuests, a.getValue().weekQuests)).limit(5)
                .forEach(e -> {
                    CompoundTag row = new CompoundTag();
                    // The int quest count is written with putLong so every list uses the same
                    // "amount" type as the other leaderboards.
                    row.putString("name", e.getValue().name); row.putLong("amount", e.getValue().weekQuests);
                    weekQuests.add(row);
                });
        tag.put("weekQuests", weekQuests);
        ListTag weekBest = new ListTag();
        // A rarity of -1 marks "no pull this week" (the weekly reset in LotteryManager sets it),
        // so only rarities of 0 and above are listed.
        files.stream().filter(e -> e.getValue().weekBestRarity >= 0)
                .sorted((a, b) -> Integer.compare(b.getValue().weekBestRarity, a.getValue().weekBestRarity)).limit(5)
                .forEach(e -> {
                    CompoundTag row = new CompoundTag();
                    row.putString("name", e.getValue().name);
                    // A null pull is written as an empty string so every row carries a "pull"
                    // entry.
                    row.putString("pull", e.getValue().weekBestPull == null ? "" : e.getValue().weekBestPull);
                    row.putInt("rarity", e.getValue().weekBestRarity); weekBest.add(row);
                });
        tag.put("weekBest", weekBest);
        tag.putLong("weeklyPrize", ModConfigs.rewards().weeklyPrize);

        cachedShared = tag;
        cachedAt = now;
        return cachedShared;
    }

    private static CompoundTag build(MinecraftServer server, ServerPlayer viewer) {
        MetaSavedData meta = MetaSavedData.get(server.overworld());
        // Copies the cached tag so the per-viewer fields below never reach the shared cache.
        CompoundTag tag = shared(server).copy();

        ListTag bounties = new ListTag();
        meta.getBounties().forEach((target, contrib) -> {
            CompoundTag row = new CompoundTag();
            row.putUUID("id", target);
            row.putString("name", PlayerFileStore.getName(server, target));
            // "amount" is the sum of every placer's stake on the target, and "mine" is the
            // viewer's own stake; stakes of 30 from the viewer and 70 from another player give
            // amount 100 and mine 30.
            row.putLong("amount", contrib.values().stream().mapToLong(Long::longValue).sum());
            row.putLong("mine", contrib.getOrDefault(viewer.getUUID(), 0L));
            bounties.add(row);
        });
        tag.put("bounties", bounties);
        // community goal state as seen by this viewer
        tag.put("goal", CommunityGoalManager.boardTag(server, viewer));

        tag.putLong("lotteryPot", meta.getLotteryPot());
        // Clamped at zero when the draw day has passed but no draw has run yet; nextDrawDay 12
        // with today 14 gives 0, not -2.
        tag.putLong("lotteryDaysLeft", Math.max(0, meta.getNextDrawDay() - MetaSync.today()));
        tag.putLong("ticketPrice", ModConfigs.rewards().lotteryTicketPrice);
        tag.putInt("myTickets", meta.getLotteryTickets().getOrDefault(viewer.getUUID(), 0));
        // The total over all holders lets the client show the viewer's share, e.g. 3 of 12
        // tickets.
        tag.putInt("totalTickets", meta.getLotteryTickets().values().stream().mapToInt(Integer::intValue).sum());
        return tag;
    }
}
