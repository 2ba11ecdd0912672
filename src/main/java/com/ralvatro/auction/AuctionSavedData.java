/*
 * Keeps the auction's player listings, keyed by listing id, and a per-entry server stock count in
 * world saved data. get returns the stored instance, creating it with the no-argument constructor
 * when nothing exists yet or reading it through load. Every mutator marks the data dirty so that
 * save later writes the listings as a list of compounds and the stock as a compound of name-to-int
 * pairs.
 */
package com.ralvatro.auction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists active player listings and the server-shop stock levels.
 */
public class AuctionSavedData extends SavedData
{
    private static final String DATA_NAME = "tensurarestricted_auction";

    /**
     * Insertion order is kept, and load re-inserts in saved list order, so listing order survives
     * a save and reload.
     */
    private final LinkedHashMap<UUID, AuctionListing> listings = new LinkedHashMap<>();
    private final LinkedHashMap<String, Integer> serverStock = new LinkedHashMap<>();

    public static AuctionSavedData get(ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AuctionSavedData::new, AuctionSavedData::load),
                DATA_NAME);
    }

    public Map<UUID, AuctionListing> getListings() { return listings; }

    public void addListing(AuctionListing listing)
    {
        listings.put(listing.id, listing);
        this.setDirty();
    }

    public AuctionListing removeListing(UUID id)
    {
        AuctionListing removed = listings.remove(id);
        // Removing an unknown id leaves the data clean, so no pointless save is scheduled.
        if (removed != null) this.setDirty();
        return removed;
    }

    public int listingCountFor(UUID seller)
    {
        // Scans every listing, so the cost grows with the total listing count.
        return (int) listings.values().stream().filter(l -> l.sellerId.equals(seller)).count();
    }

    /**
     * Returns null when no stock was ever recorded for the entry, which is different from a stored
     * zero.
     */
    public Integer getServerStock(String entryId) { return serverStock.get(entryId); }

    public void setServerStock(String entryId, int stock)
    {
        serverStock.put(entryId, stock);
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries)
    {
        ListTag list = new ListTag();
        for (AuctionListing listing : listings.values()) list.add(listing.save());
        tag.put("listings", list);

        CompoundTag stock = new CompoundTag();
        serverStock.forEach(stock::putInt);
        tag.put("serverStock", stock);
        return tag;
    }

    public static AuctionSavedData load(CompoundTag tag, HolderLookup.Provider registries)
    {
        AuctionSavedData data = new AuctionSavedData();
        // A missing key yields an empty list, so a fresh tag loads as no listings.
        ListTag list = tag.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++)
        {
            AuctionListing listing = AuctionListing.load(list.getCompound(i));
            // If two saved listings share an id, the later one replaces the earlier.
            data.listings.put(listing.id, listing);
        }

        CompoundTag stock = tag.getCompound("serverStock");
        for (String key : stock.getAllKeys()) data.serverStock.put(key, stock.getInt(key));
        return data;
    }
}
