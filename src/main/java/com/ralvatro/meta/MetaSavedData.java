/*
 * Keeps server-wide mod state in one SavedData that get() looks up in the given level's data
 * storage under DATA_NAME, creating it empty or loading it from disk. It holds per-player pity and
 * login data, bounties as target-to-placer stakes, a jackpot, the lottery pot, tickets and cycle
 * tax, black-market stock and the community goal. Each mutator calls setDirty so the game writes
 * the data back. save() stores each map as a CompoundTag keyed by UUID strings, and load() reads
 * the same keys back. Map getters return the live collections, so changes made through them are
 * not marked dirty by this class.
 */
package com.ralvatro.meta;

import com.ralvatro.config.ModConfigs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide meta state persisted via SavedData: per-player casino pity and
 * login tracking, bounties, the shared jackpot, the lottery, the black market
 * and the community goal.
 */
public class MetaSavedData extends SavedData {
    private static final String DATA_NAME = "tensurarestricted_meta";

    /**
     * Per-player counters; -1 in a day field means the event has never happened for that player.
     */
    public static class PlayerMeta {
        /** pool id -> pity counter towards Epic-or-better */
        public final Map<String, Integer> pityEpic = new HashMap<>();
        /** pool id -> pity counter towards top tier */
        public final Map<String, Integer> pityTop = new HashMap<>();
        /** day of the last free spin */
        public long lastFreeSpinDay = -1;
        /** day the login streak was last processed */
        public long lastLoginDay = -1;
        /** current consecutive-day login streak */
        public int loginStreak = 0;
    }

    /**
     * Entries are created lazily by player(id).
     */
    private final Map<UUID, PlayerMeta> players = new HashMap<>();
    // bounty target -> (placer -> amount). Retractable.
    private final Map<UUID, LinkedHashMap<UUID, Long>> bounties = new LinkedHashMap<>();
    /**
     * Kept non-negative by addJackpot.
     */
    private long jackpot = 0; // shared jackpot
    // lottery
    private long lotteryPot = 0;
    /**
     * Zero means no draw is scheduled; LotteryManager's ensureInit fills it in.
     */
    private long nextDrawDay = 0;
    /**
     * Tax credited to the pot since the last resetLottery, measured against lotteryMaxTaxPerCycle.
     */
    private long lotteryTaxThisCycle = 0;
    private final Map<UUID, Integer> lotteryTickets = new LinkedHashMap<>();

    // black market
    private final LinkedHashMap<UUID, Integer> blackMarket = new LinkedHashMap<>(); // entry id -> stock left
    /**
     * Saved and restored next to the offers, and replaced together with them in setBlackMarket.
     */
    private long blackMarketExpiry = 0;

    // community goal state
    private String goalId = "";
    private long goalEndMs = 0;
    private long goalNextStartMs = 0;
    /**
     * -1 means no goal index; load also uses -1 when the key is absent.
     */
    private int goalIndex = -1;
    /**
     * Stores the highest milestone percentage already announced, so a milestone is announced once
     * per goal; startGoal and clearGoal reset it to 0.
     */
    private int goalAnnounced = 0; // highest % milestone announced
    private final LinkedHashMap<UUID, Long> goalContrib = new LinkedHashMap<>();

    public static MetaSavedData get(ServerLevel level) {
        // Factory pairs the empty constructor, used for new data, with load, used for stored data.
        return level.getDataStorage().computeIfAbsent(new Factory<>(MetaSavedData::new, MetaSavedData::load), DATA_NAME);
    }

    public PlayerMeta player(UUID id) {
        // Creates an empty PlayerMeta on first access without calling setDirty; the new entry is
        // written only once something else marks the data dirty.
        return players.computeIfAbsent(id, k -> new PlayerMeta());
    }

    public long getJackpot() { return jackpot; }
    /**
     * Negative amounts lower the jackpot, with a floor of zero: 50 plus -80 gives 0.
     */
    public void addJackpot(long amount) { jackpot = Math.max(0, jackpot + amount); setDirty(); }
    /**
     * Returns the whole jackpot and empties it in one step.
     */
    public long takeJackpot() { long v = jackpot; jackpot = 0; setDirty(); return v; }

    public Map<UUID, LinkedHashMap<UUID, Long>> getBounties() { return bounties; }

    /**
     * An absent target has a total of 0.
     */
    public long bountyTotal(UUID target) {
        LinkedHashMap<UUID, Long> c = bounties.get(target);
        if (c == null) return 0;
        return c.values().stream().mapToLong(Long::longValue).sum();
    }

    public void addBounty(UUID target, UUID placer, long amount) {
        // Repeated stakes from one placer add up: 100 then 50 on the same target leaves 150 for
        // that placer.
        bounties.computeIfAbsent(target, k -> new LinkedHashMap<>()).merge(placer, amount, Long::sum);
        setDirty();
    }

    /** Removes the placer's whole stake on the target and returns the refund. */
    public long retractBounty(UUID target, UUID placer) {
        // Returns 0 with no change when the target has no bounty.
        LinkedHashMap<UUID, Long> c = bounties.get(target);
        if (c == null) return 0;
        Long refund = c.remove(placer);
        // Drops the target once its last stake is gone, so no empty maps remain.
        if (c.isEmpty()) bounties.remove(target);
        // Marks dirty only when a stake was actually removed.
        if (refund != null) setDirty();
        return refund == null ? 0 : refund;
    }

    public long claimBounty(UUID target) {
        // Removes every stake on the target and returns their sum, or 0 if there were none.
        LinkedHashMap<UUID, Long> c = bounties.remove(target);
        if (c == null) return 0;
        setDirty();
        return c.values().stream().mapToLong(Long::longValue).sum();
    }

    // --- lottery ---------------------------------------------------------------------------

    public long getLotteryPot() { return lotteryPot; }
    public long getNextDrawDay() { return nextDrawDay; }
    public Map<UUID, Integer> getLotteryTickets() { return lotteryTickets; }

    /**
     * Runs the new total through clampPot, so the result lies between zero and any configured cap.
     */
    public void addLottery(long amount) { lotteryPot = clampPot(lotteryPot + amount); setDirty(); }

    /** Adds tax income to the pot, capped per draw cycle by lotteryMaxTaxPerCycle. */
    public void addLotteryFromTax(long amount) {
        // Ignores zero and negative tax.
        if (amount <= 0) return;
        long cap = ModConfigs.rewards().lotteryMaxTaxPerCycle;
        // A cap of zero or less means no limit; with cap 1000, 900 already taken and 300 offered,
        // only 100 is added.
        if (cap > 0) amount = Math.min(amount, Math.max(0, cap - lotteryTaxThisCycle));
        if (amount <= 0) return;
        // The counter grows by the amount allowed under the cap, before clampPot may trim it
        // against the pot cap.
        lotteryTaxThisCycle += amount;
        lotteryPot = clampPot(lotteryPot + amount);
        setDirty();
    }

    public void setLotteryPot(long value) { lotteryPot = clampPot(value); setDirty(); }

    private static long clampPot(long value) {
        // Negative values become 0, and a positive lotteryMaxPot caps the pot: cap 5000 with value
        // 7000 gives 5000.
        value = Math.max(0, value);
        long cap = ModConfigs.rewards().lotteryMaxPot;
        return cap > 0 ? Math.min(value, cap) : value;
    }
    public void setNextDrawDay(long day) { nextDrawDay = day; setDirty(); }
    /**
     * Adds to the player's existing ticket count.
     */
    public void addTicket(UUID player, int count) { lotteryTickets.merge(player, count, Integer::sum); setDirty(); }
    public long resetLottery() {
        long pot = lotteryPot;
        lotteryPot = 0;
        // Resets the tax counter so the per-cycle tax cap starts over with the next cycle.
        lotteryTaxThisCycle = 0;
        lotteryTickets.clear();
        setDirty();
        return pot;
    }

    // --- black market ----------------------------------------------------------------------

    public LinkedHashMap<UUID, Integer> getBlackMarket() { return blackMarket; }
    public long getBlackMarketExpiry() { return blackMarketExpiry; }

    /**
     * Replaces every offer and the expiry in one step, so stock from an older set of offers never
     * remains.
     */
    public void setBlackMarket(Map<UUID, Integer> offers, long expiry) {
        blackMarket.clear();
        blackMarket.putAll(offers);
        blackMarketExpiry = expiry;
        setDirty();
    }

    /** Removes 'amount' of stock if enough is left; returns whether it did. */
    public boolean takeBlackMarketStock(UUID entryId, int amount) {
        // An unknown id or too little stock returns false and changes nothing; stock can reach 0
        // and the entry stays.
        Integer stock = blackMarket.get(entryId);
        if (stock == null || stock < amount) return false;
        blackMarket.put(entryId, stock - amount);
        setDirty();
        return true;
    }

    // --- community goal --------------------------------------------------------------------

    public String getGoalId() { return goalId; }
    public long getGoalEndMs() { return goalEndMs; }
    public long getGoalNextStartMs() { return goalNextStartMs; }
    public int getGoalIndex() { return goalIndex; }
    public int getGoalAnnounced() { return goalAnnounced; }
    public Map<UUID, Long> getGoalContrib() { return goalContrib; }

    /**
     * Sums every player's contribution to the current goal.
     */
    public long goalTotal() { return goalContrib.values().stream().mapToLong(Long::longValue).sum(); }

    /**
     * Starting a goal clears the contributions, the announced milestone and any pending next start
     * time.
     */
    public void startGoal(String id, int index, long endMs) {
        goalId = id; goalIndex = index; goalEndMs = endMs; goalNextStartMs = 0;
        goalAnnounced = 0; goalContrib.clear();
        setDirty();
    }

    public void addGoalContribution(UUID player, long amount) {
        goalContrib.merge(player, amount, Long::sum);
        setDirty();
    }

    public void setGoalAnnounced(int percent) { goalAnnounced = percent; setDirty(); }

    /**
     * An empty goalId means no goal is active; nextStartMs records when the next goal may start.
     */
    public void clearGoal(long nextStartMs) {
        goalId = ""; goalEndMs = 0; goalAnnounced = 0; goalNextStartMs = nextStartMs;
        goalContrib.clear();
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag playersTag = new CompoundTag();
        players.forEach((uuid, meta) -> {
            CompoundTag m = new CompoundTag();
            CompoundTag pe = new CompoundTag();
            meta.pityEpic.forEach(pe::putInt);
            m.put("pityEpic", pe);
            CompoundTag pt = new CompoundTag();
            meta.pityTop.forEach(pt::putInt);
            m.put("pityTop", pt);
            m.putLong("freeSpinDay", meta.lastFreeSpinDay);
            m.putLong("loginDay", meta.lastLoginDay);
            m.putInt("streak", meta.loginStreak);
            playersTag.put(uuid.toString(), m);
        });
        tag.put("players", playersTag);

        CompoundTag bountiesTag = new CompoundTag();
        bounties.forEach((target, contrib) -> {
            CompoundTag inner = new CompoundTag();
            contrib.forEach((placer, amount) -> inner.putLong(placer.toString(), amount));
            bountiesTag.put(target.toString(), inner);
        });
        tag.put("bounties", bountiesTag);

        tag.putLong("jackpot", jackpot);
        tag.putLong("lotteryPot", lotteryPot);
        tag.putLong("lotteryTaxThisCycle", lotteryTaxThisCycle);
        tag.putLong("nextDrawDay", nextDrawDay);
        CompoundTag ticketsTag = new CompoundTag();
        lotteryTickets.forEach((u, n) -> ticketsTag.putInt(u.toString(), n));
        tag.put("lotteryTickets", ticketsTag);
        CompoundTag bmTag = new CompoundTag();
        blackMarket.forEach((id, stock) -> bmTag.putInt(id.toString(), stock));
        tag.put("blackMarket", bmTag);
        tag.putLong("blackMarketExpiry", blackMarketExpiry);
        tag.putString("goalId", goalId);
        tag.putLong("goalEndMs", goalEndMs);
        tag.putLong("goalNextStartMs", goalNextStartMs);
        tag.putInt("goalIndex", goalIndex);
        tag.putInt("goalAnnounced", goalAnnounced);
        CompoundTag goalTag = new CompoundTag();
        goalContrib.forEach((u, amt) -> goalTag.putLong(u.toString(), amt));
        tag.put("goalContrib", goalTag);
        return tag;
    }

    /**
     * Missing tags read as empty compounds or zeros, so older data loads with defaults; a key that
     * is not a valid UUID makes UUID.fromString throw.
     */
    public static MetaSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MetaSavedData data = new MetaSavedData();
        CompoundTag playersTag = tag.getCompound("players");
        for (String key : playersTag.getAllKeys()) {
            CompoundTag m = playersTag.getCompound(key);
            PlayerMeta meta = new PlayerMeta();
            CompoundTag pe = m.getCompound("pityEpic");
            for (String pool : pe.getAllKeys()) meta.pityEpic.put(pool, pe.getInt(pool));
            CompoundTag pt = m.getCompound("pityTop");
            for (String pool : pt.getAllKeys()) meta.pityTop.put(pool, pt.getInt(pool));
            meta.lastFreeSpinDay = m.getLong("freeSpinDay");
            meta.lastLoginDay = m.getLong("loginDay");
            meta.loginStreak = m.getInt("streak");
            data.players.put(UUID.fromString(key), meta);
        }
        CompoundTag bountiesTag = tag.getCompound("bounties");
        for (String key : bountiesTag.getAllKeys()) {
            // Skips bounty entries whose value is not a compound tag instead of failing the whole
            // load.
            if (!(bountiesTag.get(key) instanceof CompoundTag inner)) continue;
            LinkedHashMap<UUID, Long> contrib = new LinkedHashMap<>();
            for (String placer : inner.getAllKeys()) contrib.put(UUID.fromString(placer), inner.getLong(placer));
            data.bounties.put(UUID.fromString(key), contrib);
        }
        data.jackpot = tag.getLong("jackpot");
        data.lotteryPot = tag.getLong("lotteryPot");
        data.nextDrawDay = tag.getLong("nextDrawDay");
        data.lotteryTaxThisCycle = tag.getLong("lotteryTaxThisCycle");
        CompoundTag ticketsTag = tag.getCompound("lotteryTickets");
        for (String key : ticketsTag.getAllKeys()) data.lotteryTickets.put(UUID.fromString(key), ticketsTag.getInt(key));
        CompoundTag bmTag = tag.getCompound("blackMarket");
        for (String key : bmTag.getAllKeys()) data.blackMarket.put(UUID.fromString(key), bmTag.getInt(key));
        data.blackMarketExpiry = tag.getLong("blackMarketExpiry");

        data.goalId = tag.getString("goalId");
        data.goalEndMs = tag.getLong("goalEndMs");
        data.goalNextStartMs = tag.getLong("goalNextStartMs");
        data.goalIndex = tag.contains("goalIndex") ? tag.getInt("goalIndex") : -1;
        data.goalAnnounced = tag.getInt("goalAnnounced");
        CompoundTag goalTag = tag.getCompound("goalContrib");
        for (String key : goalTag.getAllKeys()) data.goalContrib.put(UUID.fromString(key), goalTag.getLong(key));
        return data;
    }
}
