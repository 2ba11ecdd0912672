/*
 * Keeps a per-world map of player balances and display names as vanilla SavedData, stored in the
 * level's data storage under one fixed key. get returns the stored instance, building it from disk
 * through load or starting empty through the constructor. Each mutator calls setDirty so the game
 * writes the data back through save. Balances and names live in separate maps keyed by UUID, so a
 * player may have a balance with no name, or a name with no balance.
 */
package com.ralvatro.currency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class CurrencySavedData extends SavedData {

    private static final String DATA_NAME = "ralvatro_currency";

    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();

    public static CurrencySavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(CurrencySavedData::new, CurrencySavedData::load), DATA_NAME);
    }

    public long getBalance(UUID playerId) {
        return balances.getOrDefault(playerId, 0L);
    }

    public void setBalance(UUID playerId, long amount) {
        // Negative amounts are clamped, so a stored balance is never below zero; e.g.
        // setBalance(id, -50) stores 0.
        balances.put(playerId, Math.max(0, amount));
        setDirty();
    }

    public void setName(UUID playerId, String name) {
        names.put(playerId, name);
        setDirty();
    }

    public String getName(UUID playerId) {
        return names.getOrDefault(playerId, "Unknown");
    }

    public void forEachBalance(BiConsumer<UUID, Long> consumer) {
        balances.forEach(consumer);
    }

    /** Top players by credits, highest first, as [name, credits] pairs. */
    public List<Map.Entry<String, Long>> getTop(int limit) {
        // Sorts every entry by balance, highest first, then truncates to limit. Ties come out in
        // no fixed order because the backing map is a HashMap. A player with a balance but no
        // recorded name is listed as "Unknown".
        return balances.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .limit(limit)
                .map(e -> Map.entry(names.getOrDefault(e.getKey(), "Unknown"), e.getValue()))
                .collect(Collectors.toList());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag balancesTag = new CompoundTag();
        // Keys are written as UUID strings, which load parses back with UUID.fromString.
        balances.forEach((uuid, amount) -> balancesTag.putLong(uuid.toString(), amount));
        tag.put("balances", balancesTag);
        CompoundTag namesTag = new CompoundTag();
        names.forEach((uuid, name) -> namesTag.putString(uuid.toString(), name));
        tag.put("names", namesTag);
        return tag;
    }

    public static CurrencySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CurrencySavedData data = new CurrencySavedData();
        // getCompound yields an empty tag when the key is absent, so data saved without a
        // "balances" or "names" section loads with empty maps.
        CompoundTag balancesTag = tag.getCompound("balances");
        for (String key : balancesTag.getAllKeys()) {
            data.balances.put(UUID.fromString(key), balancesTag.getLong(key));
        }
        CompoundTag namesTag = tag.getCompound("names");
        for (String key : namesTag.getAllKeys()) {
            data.names.put(UUID.fromString(key), namesTag.getString(key));
        }
        return data;
    }
}
