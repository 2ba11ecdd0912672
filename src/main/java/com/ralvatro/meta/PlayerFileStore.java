/*
 * Keeps every player's persistent record in an in-memory map backed by one pretty-printed JSON
 * file per player UUID under the world folder. init loads all files once per server instance, then
 * copies balances from CurrencySavedData for players with no file. Callers read and mutate
 * PlayerFile objects through get, mark them with save, and flush or flushAll writes dirty ones
 * out. Quest data is kept parsed in a transient field and turned back into an SNBT string only at
 * flush time. Most entry points are synchronized on the class and call init first, so a world
 * switch resets the cache.
 */
package com.ralvatro.meta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ralvatro.RalvaTro;
import com.ralvatro.currency.CurrencySavedData;
import com.ralvatro.quest.PlayerQuestData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-player JSON files: {@code <world>/tensurarestricted/players/<uuid>.json}.
 *
 * All files are loaded into a cache on init; changed players are marked dirty
 * and written out by the flush methods.
 */
public final class PlayerFileStore {
    /**
     * HTML escaping is off so characters such as < and ' in names and titles stay literal in the
     * files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The server the cache was loaded for; comparing it in init is how a new world is detected.
     */
    private static MinecraftServer server;

    /** All persisted fields are public so Gson reads/writes them directly. */
    public static class PlayerFile {
        public String name = "Unknown";
        public long balance = 0;
        public long lastLoginDay = -1;
        public int loginStreak = 0;
        public long lastFreeSpinDay = -1;
        public Map<String, Integer> pityEpic = new HashMap<>();
        public Map<String, Integer> pityTop = new HashMap<>();
        public int rerollsUsed = 0;
        public long rerollWindowStart = 0;
        public String questsSnbt = "";
        public long weekCasino = 0;
        public int weekQuests = 0;
        public int weekBestRarity = -1;
        public String weekBestPull = "";
        public List<String> scenarioHistory = new ArrayList<>();
        public int lastScenDone = -1;
        public String lastScenTitle = "";
        public String lastScenDiff = "";
        public long lastScenDeadline = 0;
        /** Parsed quest data — never serialized. */
        public transient PlayerQuestData questData;
    }

    /**
     * Keyed by player UUID; holds every loaded file plus blank records created by get.
     */
    private static final Map<UUID, PlayerFile> cache = new HashMap<>();
    /**
     * UUIDs changed since their last write; only ids present in the cache are added.
     */
    private static final Set<UUID> dirty = new HashSet<>();
    /**
     * Set to true before reading, so a failed directory listing is not retried on later calls for
     * the same server.
     */
    private static boolean loaded = false;

    private PlayerFileStore() {}

    private static Path dir() {
        return server.getWorldPath(LevelResource.ROOT).resolve("tensurarestricted/players");
    }

    /** Prepare (or re-prepare after a world switch). */
    public static synchronized void init(MinecraftServer srv) {
        // A different server instance clears cached records and forces a reload from that world's
        // folder.
        if (server != srv) {
            server = srv;
            cache.clear();
            loaded = false;
        }
        if (loaded) return;
        loaded = true;
        try {
            Files.createDirectories(dir());
            try (Stream<Path> s = Files.list(dir())) {
                // Only names ending in .json are read, so the .bad copies made below are never
                // loaded.
                s.filter(p -> p.toString().endsWith(".json")).forEach(path -> {
                    try {
                        String fn = path.getFileName().toString();
                        // Drops the five characters of ".json"; a name that is not a UUID throws
                        // IllegalArgumentException, which is logged but gets no .bad copy.
                        UUID id = UUID.fromString(fn.substring(0, fn.length() - 5));
                        PlayerFile pf = GSON.fromJson(
                                Files.readString(path, StandardCharsets.UTF_8), PlayerFile.class);
                        // Gson returns null for an empty file, which is skipped, leaving that
                        // player to get a fresh record.
                        if (pf != null) cache.put(id, pf);
                    } catch (Exception e) {
                        RalvaTro.LOGGER.error("Failed to read player file {}", path, e);
                        // The player's next save writes over a file that doesn't parse, so a copy
                        // of it is kept beside it as <uuid>.json.bad.
                        if (e instanceof JsonParseException) {
                            try { Files.copy(path, path.resolveSibling(path.getFileName() + ".bad"), StandardCopyOption.REPLACE_EXISTING); }
                            catch (Exception ignored) {}
                        }
                    }
                });
            }
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Failed to load player files", e);
        }
        // Runs after every fresh load, so it sees the files just read and only fills gaps.
        migrateLegacy();
    }

    /** Creates files from the legacy currency data for players that don't have one yet. */
    private static void migrateLegacy() {
        try {
            CurrencySavedData legacy = CurrencySavedData.get(server.overworld());
            // Players already in the cache keep their stored balance; the legacy value is used
            // only for players without a file.
            legacy.forEachBalance((uuid, bal) -> {
                PlayerFile f = cache.get(uuid);
                if (f == null) {
                    f = new PlayerFile();
                    f.balance = bal;
                    f.name = legacy.getName(uuid);
                    cache.put(uuid, f);
                    // Written straight away instead of being marked dirty, so the migrated balance
                    // reaches disk even if no flush follows.
                    flush(uuid);
                }
            });
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Legacy currency migration failed", e);
        }
    }

    /**
     * An unknown id gets a blank record that is cached but not dirty, so it reaches disk only
     * after save and a flush.
     */
    public static synchronized PlayerFile get(MinecraftServer srv, UUID id) {
        init(srv);
        return cache.computeIfAbsent(id, k -> new PlayerFile());
    }

    /**
     * A copy of the entry list, so callers can iterate while the map changes; the PlayerFile
     * objects are the cached ones.
     */
    public static synchronized List<Map.Entry<UUID, PlayerFile>> all(MinecraftServer srv) {
        init(srv);
        return new ArrayList<>(cache.entrySet());
    }

    /** Mark dirty — written on the next flush. */
    public static synchronized void save(UUID id) {
        // Ids with no cached record are ignored, so call get before save.
        if (cache.containsKey(id)) dirty.add(id);
    }

    public static synchronized void flush(UUID id) {
        PlayerFile f = cache.get(id);
        if (f == null) return;
        // Cleared before the write; if writing throws, the error is logged and the id stays clean
        // until save is called again.
        dirty.remove(id);
        // Parsed quests are the live copy, so their tag is rendered to SNBT here to replace the
        // older string.
        if (f.questData != null) f.questsSnbt = f.questData.save().toString();
        try {
            Files.createDirectories(dir());
            Files.writeString(dir().resolve(id + ".json"), GSON.toJson(f), StandardCharsets.UTF_8);
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Failed to save player file {}", id, e);
        }
    }

    /** Write every dirty player to disk. */
    public static synchronized void flushAll() {
        // With no cap this writes every dirty player.
        flushAll(Integer.MAX_VALUE);
    }

    /** Write up to {@code max} dirty players. */
    public static synchronized void flushAll(int max) {
        if (dirty.isEmpty()) return;
        for (UUID id : new ArrayList<>(dirty)) {
            // With max 2 and five dirty ids, two are written and three stay dirty; max 0 writes
            // none, and which ids go first follows HashSet order.
            if (max-- <= 0) break;
            flush(id);
        }
    }

    /** The player's quest data, parsed lazily and kept in the cache. */
    public static PlayerQuestData quests(MinecraftServer srv, UUID id) {
        PlayerFile f = get(srv, id);
        if (f.questData == null) {
            // A blank or missing SNBT string, or one that fails to parse, leads to a freshly
            // generated quest set; that new set is not marked dirty here.
            if (f.questsSnbt != null && !f.questsSnbt.isBlank()) {
                try {
                    CompoundTag tag = TagParser.parseTag(f.questsSnbt);
                    f.questData = PlayerQuestData.load(tag);
                } catch (Exception e) {
                    RalvaTro.LOGGER.error("Corrupt quest data for {}, regenerating", id, e);
                }
            }
            if (f.questData == null) {
                f.questData = new PlayerQuestData();
                f.questData.generateInitialQuests();
            }
        }
        return f.questData;
    }

    /** Top {@code limit} players by balance. */
    public static synchronized List<Map.Entry<String, Long>> getTop(MinecraftServer srv, int limit) {
        init(srv);
        List<Map.Entry<UUID, PlayerFile>> sorted = new ArrayList<>(cache.entrySet());
        // Highest balance first; List.sort is stable, so equal balances keep the map's iteration
        // order.
        sorted.sort((a, b) -> Long.compare(b.getValue().balance, a.getValue().balance));
        List<Map.Entry<String, Long>> result = new ArrayList<>();
        for (var e : sorted) {
            // A limit of zero or below returns an empty list.
            if (result.size() >= limit) break;
            result.add(Map.entry(e.getValue().name, e.getValue().balance));
        }
        return result;
    }

    /** Last-known name for a UUID, even offline. */
    public static synchronized String getName(MinecraftServer srv, UUID id) {
        init(srv);
        PlayerFile f = cache.get(id);
        // Unlike get, this does not create a record for an unknown id.
        return f == null ? "Unknown" : f.name;
    }
}
