package com.ralvatro.gacha;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;

/**
 * A banner: a set of weighted {@link GachaEntry}s plus the item a player
 * spends to pull from it. Each entry's chance is its weight / total weight.
 */
public class GachaPool {
    private final String id;
    private String displayName;
    /** Currency item id a player must hold/spend to roll this pool. */
    private String costItem;
    private int costAmount;
    private final List<GachaEntry> entries = new ArrayList<>();
    // Pity values for Epic+ and for the top rarity that the pool actually contains.
    private int pityEpicRolls = 0;
    private int pityTopRolls = 0;
    // Time-limited banner window (ISO yyyy-MM-dd). blank = open-ended.
    private String startDate = "";
    private String endDate = "";

    public GachaPool(String id, String displayName, String costItem, int costAmount) {
        this.id = id;
        this.displayName = displayName;
        this.costItem = costItem;
        this.costAmount = costAmount;
    }

    /** Sum of all enabled entry weights. */
    public double totalWeight() {
        double t = 0;
        // Only positive weights count, so a zero or negative weight disables an entry without
        // removing it from the list.
        for (GachaEntry e : entries) if (e.getWeight() > 0) t += e.getWeight();
        return t;
    }

    /** Percentage chance (0-100) for a given entry at pick time. */
    public double chanceOf(GachaEntry entry) {
        double total = totalWeight();
        // The total guard avoids dividing by zero when every entry is disabled.
        if (total <= 0 || entry.getWeight() <= 0) return 0;
        return (entry.getWeight() / total) * 100.0;
    }

    /** Weighted random pick. Returns null if the pool has nothing rollable. */
    public GachaEntry roll(RandomSource random) {
        double total = totalWeight();
        if (total <= 0) return null;
        // The roll falls in [0, total). Each enabled weight is subtracted in list order, and the
        // entry that takes it below zero wins. For example, weights 1 and 3 with a roll of 2.5 go
        // to 1.5 and then -1.5, so the second entry wins.
        double roll = random.nextDouble() * total;
        for (GachaEntry e : entries) {
            if (e.getWeight() <= 0) continue;
            roll -= e.getWeight();
            if (roll < 0) return e;
        }
        // Fallback (floating-point edge): last entry.
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    /** Free banner — cost set to 0 or negative, no item needed. */
    public boolean isFree() {
        return costAmount <= 0;
    }

    // --- persistence ---

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id == null ? "" : id);
        tag.putString("displayName", displayName == null ? "" : displayName);
        tag.putString("costItem", costItem == null ? "" : costItem);
        tag.putInt("costAmount", costAmount);
        tag.putInt("pityEpicRolls", pityEpicRolls);
        tag.putInt("pityTopRolls", pityTopRolls);
        tag.putString("startDate", startDate == null ? "" : startDate);
        tag.putString("endDate", endDate == null ? "" : endDate);
        ListTag list = new ListTag();
        for (GachaEntry e : entries) list.add(e.save());
        tag.put("entries", list);
        return tag;
    }

    /**
     * Missing keys read as empty strings or 0, so an older or partial tag still loads.
     */
    public static GachaPool load(CompoundTag tag) {
        GachaPool pool = new GachaPool(tag.getString("id"), tag.getString("displayName"),
                tag.getString("costItem"), tag.getInt("costAmount"));
        pool.pityEpicRolls = tag.getInt("pityEpicRolls");
        pool.pityTopRolls = tag.getInt("pityTopRolls");
        pool.startDate = tag.getString("startDate");
        pool.endDate = tag.getString("endDate");
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            pool.entries.add(GachaEntry.load(list.getCompound(i)));
        }
        return pool;
    }

    /** Deep copy via NBT round-trip. */
    public GachaPool copy() {
        // Null strings come back as empty strings, because save writes "" in their place.
        return GachaPool.load(save());
    }

    // --- accessors ---

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getCostItem() { return costItem; }
    public int getCostAmount() { return costAmount; }
    public List<GachaEntry> getEntries() { return entries; }

    public void setDisplayName(String v) { this.displayName = v; }
    public void setCostItem(String v) { this.costItem = v; }
    public void setCostAmount(int v) { this.costAmount = v; }

    public int getPityEpicRolls() { return pityEpicRolls; }
    public int getPityTopRolls() { return pityTopRolls; }

    /**
     * Negative pity values are clamped to 0.
     */
    public void setPityEpicRolls(int v) { this.pityEpicRolls = Math.max(0, v); }
    public void setPityTopRolls(int v) { this.pityTopRolls = Math.max(0, v); }

    public String getEndDate() { return endDate == null ? "" : endDate; }

    /** Highest rarity ordinal present among enabled entries (0 if none). */
    public int topRarityOrdinal() {
        int top = 0;
        for (GachaEntry e : entries) {
            if (e.getWeight() <= 0) continue;
            // Enum declaration order is the rarity rank. The result is 0 both for an all-Common
            // pool and for a pool with nothing enabled.
            top = Math.max(top, e.getRarity().ordinal());
        }
        return top;
    }

    /**
     * Weighted pick restricted to entries of rarity {@code >= minRarityOrdinal},
     * for pity: guarantees the floor rarity. Falls back to a normal roll when no
     * qualifying entries exist.
     */
    public GachaEntry rollMinRarity(RandomSource random, int minRarityOrdinal) {
        List<GachaEntry> eligible = new ArrayList<>();
        double total = 0;
        for (GachaEntry e : entries) {
            if (e.getWeight() <= 0) continue;
            if (e.getRarity().ordinal() >= minRarityOrdinal) {
                eligible.add(e);
                total += e.getWeight();
            }
        }
        // This plain roll can return an entry below the requested floor.
        if (eligible.isEmpty()) return roll(random);
        double r = random.nextDouble() * total;
        for (GachaEntry e : eligible) {
            r -= e.getWeight();
            if (r < 0) return e;
        }
        return eligible.get(eligible.size() - 1);
    }

    /** Whether the banner window is open right now (blank dates = always open). */
    public boolean isActiveNow() {
        // LocalDate.now() uses the system default time zone, so the window turns over at local
        // midnight.
        LocalDate today = LocalDate.now();
        try {
            // The start date is checked first, so a malformed start date reaches the catch before
            // the end date is ever read.
            if (startDate != null && !startDate.isBlank()
                    && today.isBefore(LocalDate.parse(startDate))) return false;
            if (endDate != null && !endDate.isBlank()
                    && today.isAfter(LocalDate.parse(endDate))) return false;
        } catch (DateTimeParseException e) {
            return true; // unparseable = don't hide the banner from players
        }
        return true;
    }

    /** Days remaining until the end date (negative if past), or -1 if open-ended. */
    public long daysRemaining() {
        if (endDate == null || endDate.isBlank()) return -1;
        try {
            // The end day itself gives 0. For example, today the 10th with an end of the 12th
            // gives 2.
            return ChronoUnit.DAYS.between(
                    LocalDate.now(), LocalDate.parse(endDate));
        } catch (DateTimeParseException e) {
            return -1;
        }
    }
}
