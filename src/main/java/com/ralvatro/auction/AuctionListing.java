/*
 * Holds one auction-house listing as public fields and converts it to and from a CompoundTag.
 * AuctionManager fills it at list time and rebuilds the item from itemTag on purchase or cancel.
 */
package com.ralvatro.auction;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** One live auction-house listing. Persisted in world saved-data. */
public class AuctionListing {
    public UUID id;
    public UUID sellerId;
    public String sellerName;
    public CompoundTag itemTag;   // full ItemStack (with enchants/custom data) at list time
    public String itemId;          // registry key, for filtering/icon
    public String displayName;
    public int count;
    public long price;
    public long listedAt;

    /**
     * id and sellerId are written without a null check, so they must be set first. The other text
     * and tag fields fall back to "?", "" or an empty compound, so no null reaches the tag.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putUUID("seller", sellerId);
        t.putString("sellerName", sellerName == null ? "?" : sellerName);
        t.put("item", itemTag == null ? new CompoundTag() : itemTag);
        t.putString("itemId", itemId == null ? "" : itemId);
        t.putString("display", displayName == null ? "" : displayName);
        t.putInt("count", count);
        t.putLong("price", price);
        t.putLong("listedAt", listedAt);
        return t;
    }

    /**
     * A tag with no id gets a fresh random UUID rather than failing. Other absent keys come back
     * as the getters' defaults: an empty string, zero or an empty compound.
     */
    public static AuctionListing load(CompoundTag t) {
        AuctionListing l = new AuctionListing();
        l.id = t.hasUUID("id") ? t.getUUID("id") : UUID.randomUUID();
        l.sellerId = t.hasUUID("seller") ? t.getUUID("seller") : new UUID(0, 0);
        l.sellerName = t.getString("sellerName");
        l.itemTag = t.getCompound("item");
        l.itemId = t.getString("itemId");
        l.displayName = t.getString("display");
        l.count = t.getInt("count");
        l.price = t.getLong("price");
        l.listedAt = t.getLong("listedAt");
        return l;
    }
}
