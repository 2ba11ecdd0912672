package com.ralvatro.gacha;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One weighted prize inside a {@link GachaPool}. {@code weight} is relative to the other
 * entries in the same pool &mdash; odds derive from weight sums, never percentages, so adding or
 * removing an entry automatically rebalances.
 */
public class GachaEntry {

    /** What a prize grants on the pull. */
    public enum RewardType {
        /** Gives {@code itemId} &times; {@code itemCount}. */
        ITEM,
        /** Runs {@code command} as the op server-side. A leading '/' is optional; {@code %player%} is replaced. */
        COMMAND,
        /** Grants one random skill out of {@code skillPool} &mdash; the skill is rolled at pull time,
         *  so every copy can yield a different skill (owned skills are skipped). */
        SKILL
    }

    /**
     * The id is final and survives save() and load(), so copy() keeps the same identity. save()
     * invents a random id only when this is null.
     */
    private final UUID id;
    private String name;
    private double weight;
    private GachaRarity rarity;

    /** Item id shown as this prize's icon. */
    private String iconItem;

    private RewardType rewardType;
    /** Item id granted when {@link #rewardType} is {@link RewardType#ITEM}. */
    private String itemId;
    private int itemCount;
    /** Command run when {@link #rewardType} is {@link RewardType#COMMAND}. */
    private String command;
    /** Pool id from the skill_pools config section, a dynamic selector, or a single {@code namespace:skill} id. */
    private String skillPool = "";
    /** When true a successful pull announces itself server-wide. */
    private boolean broadcast;

    public GachaEntry(UUID id, String name, double weight, GachaRarity rarity, String iconItem,
                      RewardType rewardType, String itemId, int itemCount, String command, boolean broadcast) {
        this.id = id;
        this.name = name;
        this.weight = weight;
        this.rarity = rarity;
        this.iconItem = iconItem;
        this.rewardType = rewardType;
        this.itemId = itemId;
        this.itemCount = itemCount;
        this.command = command;
        this.broadcast = broadcast;
    }

    /** The default prize a new entry starts as. */
    public static GachaEntry createDefault() {
        // Weight is relative. Next to a single entry of weight 30, this new prize has 10 / 40 =
        // 25% odds.
        return new GachaEntry(UUID.randomUUID(), "New Prize", 10.0, GachaRarity.COMMON,
                "minecraft:iron_ingot", RewardType.ITEM, "minecraft:iron_ingot", 1, "", false);
    }

    /** The stack shown for this entry; a barrier when {@link #iconItem} doesn't resolve. */
    public ItemStack resolveIcon() {
        // tryParse returns null for a malformed id instead of throwing, so a bad icon string shows
        // a barrier.
        ResourceLocation rl = ResourceLocation.tryParse(iconItem);
        if (rl == null) return new ItemStack(Items.BARRIER);
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry hands back air for an unknown id, so air means "not found" here.
        if (item == Items.AIR) return new ItemStack(Items.BARRIER);
        return new ItemStack(item);
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- persistence

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Each field gets a non-null fallback: a null rarity saves as COMMON and a null reward
        // type as ITEM.
        tag.putUUID("id", id == null ? UUID.randomUUID() : id);
        tag.putString("name", safe(name));
        tag.putDouble("weight", weight);
        tag.putString("rarity", rarity == null ? GachaRarity.COMMON.name() : rarity.name());
        tag.putString("icon", safe(iconItem));
        tag.putString("rewardType", rewardType == null ? RewardType.ITEM.name() : rewardType.name());
        tag.putString("itemId", safe(itemId));
        tag.putInt("itemCount", itemCount);
        tag.putString("command", safe(command));
        tag.putBoolean("broadcast", broadcast);
        tag.putString("skillPool", safe(skillPool));
        return tag;
    }

    public static GachaEntry load(CompoundTag tag) {
        RewardType type;
        try {
            // A missing key reads as "", and valueOf throws on that or on any unknown name, so
            // both fall back to ITEM.
            type = RewardType.valueOf(tag.getString("rewardType"));
        } catch (IllegalArgumentException e) {
            type = RewardType.ITEM;
        }
        // Missing keys load as "", 0 or false. An entry saved without a weight therefore loads
        // with weight 0.
        GachaEntry e = new GachaEntry(
                tag.hasUUID("id") ? tag.getUUID("id") : UUID.randomUUID(),
                tag.getString("name"),
                tag.getDouble("weight"),
                GachaRarity.byName(tag.getString("rarity")),
                tag.getString("icon"),
                type,
                tag.getString("itemId"),
                tag.getInt("itemCount"),
                tag.getString("command"),
                tag.getBoolean("broadcast"));
        // skillPool is not a constructor argument, so it is set afterwards. A missing key gives
        // "".
        e.skillPool = tag.getString("skillPool");
        return e;
    }

    /** Deep copy via NBT round-trip. */
    public GachaEntry copy() {
        // Because the copy passes through save(), null fields come back as their save() fallbacks,
        // for example a null name becomes "".
        return load(save());
    }

    // ---------------------------------------------------------------- accessors

    public UUID getId() { return id; }
    public String getName() { return name; }
    public double getWeight() { return weight; }
    public GachaRarity getRarity() { return rarity; }
    public String getIconItem() { return iconItem; }
    public RewardType getRewardType() { return rewardType; }
    public String getItemId() { return itemId; }
    public int getItemCount() { return itemCount; }
    public String getCommand() { return command; }
    public boolean isBroadcast() { return broadcast; }

    public void setName(String name) { this.name = name; }
    public void setWeight(double weight) { this.weight = weight; }
    public void setRarity(GachaRarity rarity) { this.rarity = rarity; }
    public void setIconItem(String iconItem) { this.iconItem = iconItem; }
    public void setRewardType(RewardType rewardType) { this.rewardType = rewardType; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }
    public void setCommand(String command) { this.command = command; }
    public void setBroadcast(boolean broadcast) { this.broadcast = broadcast; }

    /**
     * Both the getter and the setter turn null into "", so callers can test isBlank() directly.
     */
    public String getSkillPool() { return skillPool == null ? "" : skillPool; }
    public void setSkillPool(String skillPool) { this.skillPool = skillPool == null ? "" : skillPool; }
}
