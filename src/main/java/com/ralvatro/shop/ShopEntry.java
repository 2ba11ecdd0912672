package com.ralvatro.shop;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One shop listing: a player can buy {@link #count} of {@link #itemId} for
 * {@link #buyCost}, and/or sell {@link #count} of {@link #itemId} for
 * {@link #sellPay}.
 */
public class ShopEntry {

    private final UUID id;
    private String itemId;       // listed item (buy result / sell input)
    private int count;           // quantity per buy/sell transaction
    private int buyCost;         // currency to buy the bundle; 0 = not purchasable
    private int sellPay;         // currency paid to sell the bundle; 0 = not sellable
    private String currencyItem; // e.g. minecraft:emerald
    private String category = "Misc"; // grouping tab in the shop, e.g. "Weapons"
    /** Black-market listings only: remaining rotating stock. Null = unlimited (normal entries). */
    private Integer stock;

    public ShopEntry(UUID id, String itemId, int count, int buyCost, int sellPay, String currencyItem) {
        this.id = id;
        this.itemId = itemId;
        this.count = count;
        this.buyCost = buyCost;
        this.sellPay = sellPay;
        this.currencyItem = currencyItem;
    }

    /** New entry with placeholder vanilla values and a fresh id. */
    public static ShopEntry createDefault() {
        return new ShopEntry(
            UUID.randomUUID(),
            "minecraft:iron_ingot",
            1,
            2,
            1,
            "minecraft:emerald"
        );
    }

    public Item resolveItem() {
        // tryParse gives null for malformed ids, and the item registry gives air for unknown ones,
        // so AIR means unusable either way.
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        return rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
    }

    public Item resolveCurrency() {
        ResourceLocation rl = ResourceLocation.tryParse(currencyItem);
        return rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
    }

    public ItemStack displayStack() {
        Item item = resolveItem();
        // A barrier marks an unresolvable item; a count of 0 or below is shown as 1.
        return item == Items.AIR ? new ItemStack(Items.BARRIER) : new ItemStack(item, Math.max(1, count));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // A null id is saved as a new random UUID, so a copy of such an entry gets a different id.
        tag.putUUID("id", id == null ? UUID.randomUUID() : id);
        tag.putString("itemId", itemId == null ? "" : itemId);
        tag.putInt("count", count);
        tag.putInt("buyCost", buyCost);
        tag.putInt("sellPay", sellPay);
        tag.putString("currency", currencyItem == null ? "" : currencyItem);
        tag.putString("category", getCategory());
        // Unlimited entries are written as -1.
        tag.putInt("stock", getStock());
        return tag;
    }

    public static ShopEntry load(CompoundTag tag) {
        ShopEntry entry = new ShopEntry(
            tag.hasUUID("id") ? tag.getUUID("id") : UUID.randomUUID(),
            tag.getString("itemId"),
            tag.getInt("count"),
            tag.getInt("buyCost"),
            tag.getInt("sellPay"),
            tag.getString("currency")
        );
        entry.category = tag.getString("category"); // getCategory maps blank -> "Misc"
        // save() always writes "stock", so a copy of a regular entry holds -1 rather than null;
        // getStock reports -1 either way.
        if (tag.contains("stock")) entry.stock = tag.getInt("stock");
        return entry;
    }

    /** Deep copy via NBT round-trip. */
    public ShopEntry copy() {
        // Full save/load round-trip; a blank category shows as "Misc" only through the getter.
        return ShopEntry.load(save());
    }

    public UUID getId() { return id; }
    public String getItemId() { return itemId; }
    public int getCount() { return count; }
    public int getBuyCost() { return buyCost; }
    public int getSellPay() { return sellPay; }
    public String getCurrencyItem() { return currencyItem; }

    public void setItemId(String itemId) { this.itemId = itemId; }
    public void setCount(int count) { this.count = count; }
    public void setBuyCost(int buyCost) { this.buyCost = buyCost; }
    public void setSellPay(int sellPay) { this.sellPay = sellPay; }
    public void setCurrencyItem(String currencyItem) { this.currencyItem = currencyItem; }

    /**
     * A null or blank field reads as "Misc", though the field itself may stay blank.
     */
    public String getCategory() { return category == null || category.isBlank() ? "Misc" : category; }
    public void setCategory(String category) { this.category = category; }

    /** Black-market stock remaining, or -1 if unlimited (a regular entry). */
    public int getStock() { return stock == null ? -1 : stock; }
    public void setStock(int stock) { this.stock = stock; }
}
