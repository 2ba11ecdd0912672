/*
 * Loads nine settings objects from JSON files in one config folder into static fields, hands them
 * out through synchronized accessors, and writes them back on request. The first accessor call
 * runs ensureLoaded, which calls load once per file. load parses the file with the shared Gson
 * instance; when the file is absent or parses to null, it builds a default through a
 * DefaultSupplier and saves it. Callers get the live, mutable objects, so an edit made through an
 * accessor reaches disk only when the matching save method runs afterwards. reloadAll clears the
 * loaded flag and replaces every field with freshly read objects.
 */
package com.ralvatro.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvatro.RalvaTro;
import com.ralvatro.gacha.GachaEntry;
import com.ralvatro.gacha.GachaPool;
import com.ralvatro.gacha.GachaRarity;
import com.ralvatro.goal.GoalDef;
import com.ralvatro.quest.QuestDef;
import com.ralvatro.shop.BlackMarketManager;
import com.ralvatro.shop.ShopEntry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Single loader/saver for the JSON config files in
 * config/tensurarestricted/. A missing or unreadable file is
 * replaced with its built-in default, which is written back to disk.
 */
public final class ModConfigs {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Guards ensureLoaded and stays true from the first load until reloadAll resets it, so files
     * are read once per load cycle and not on every accessor call.
     */
    private static boolean loaded = false;

    /**
     * Each of these nine fields is null until ensureLoaded runs. reloadAll replaces each one with
     * a new object rather than updating it in place, so code that kept an earlier reference still
     * holds the old object.
     */
    private static GachaConfig gacha;
    private static ShopConfig shop;
    private static CasinoConfig casino;
    private static QuestsConfig quests;
    private static WelcomeConfig welcome;
    private static RewardsConfig rewards;
    private static GoalsConfig goals;
    private static TabsConfig tabs;
    private static AuctionConfig auction;

    // -------------------------------------------------- Config types

    public static class GachaConfig {
        /**
         * Gson fills these classes through their no-arg constructors, so any key missing from a
         * file keeps the initializer value shown here. For example, a gacha.json without "pools"
         * yields an empty list, not the built-in banners.
         */
        public List<GachaPool> pools = new ArrayList<>();
        /** pool key -> skill ids */
        public LinkedHashMap<String, List<String>> skillPools = new LinkedHashMap<>();
        public String skillGrantCommand = "tensura edit ability grant %player% %skill%";
        /** mod ids whose skills may never be granted */
        public List<String> blockedMods = new ArrayList<>();
        public double duplicateRefundPercent = 50.0;
    }

    public static class ShopConfig {
        /**
         * entries and blackMarket are separate lists, so the same item id can appear in both at
         * different prices. The defaults do this with tensura:dragon_essence: 8000 in entries and
         * 15000 in blackMarket.
         */
        public List<ShopEntry> entries = new ArrayList<>();
        /** the rotating secret catalog (Black Market) */
        public List<ShopEntry> blackMarket = new ArrayList<>();
        /** random unique entries revealed per rotation window */
        public int blackMarketCount = 3;
        public int blackMarketRotateHours = 6;
        /** how many of each rotation item exist server-wide */
        public int blackMarketStock = 2;
    }

    public static class CasinoConfig {
        public double taxPercent = 5.0;          // house edge %
        public int maxBet = 10000;
        public long pvpAnnounceMinBet = 1000;    // announce PvP bets at/above
        public double jackpotCutPercent = 1.0;   // % of normal payouts into pot
        public long freeSpinValue = 1000;        // value of the slots free spin
        /**
         * The six default slot weights sum to 97 (30+24+18+12+10+3), and slotTripleMults holds the
         * same number of values, six.
         */
        public List<Integer> slotWeights = new ArrayList<>(List.of(30, 24, 18, 12, 10, 3));
        public List<Double> slotTripleMults = new ArrayList<>(List.of(2.0, 3.0, 5.0, 8.0, 15.0, 50.0));
        public double slotPairMult = 1.5;
        public double roulettePayoutColor = 2.0;  // *bet on red/black
        public double roulettePayoutGreen = 14.0;
        public double rocketFairness = 97.0;      // expected return %
        public double chickenSurviveChance = 75.0;
        public double chickenStepMult = 1.3;
        public double racePayout = 3.8;
        /**
         * The defaults hold twelve wheel segments, four of them 0.0 and four 0.5. The nine plinko
         * values are symmetric around the middle value 0.5, with 8.0 at both ends.
         */
        public List<Double> wheelSegments = new ArrayList<>(List.of(
                0.0, 0.5, 1.2, 0.0, 0.5, 2.0, 0.0, 0.5, 1.2, 0.0, 0.5, 5.0
        ));
        public List<Double> plinkoMults = new ArrayList<>(List.of(
                8.0, 2.5, 1.2, 0.7, 0.5, 0.7, 1.2, 2.5, 8.0
        ));
        public int minesCount = 4;
        public double minesFairness = 97.0;
        public List<String> aboutLines = new ArrayList<>(List.of(
                "&e&lWelcome to the Restricted Casino!",
                "&7All bets are placed in &e\u2726 Restricted Coins&7.",
                "&7Gamble responsibly \u2014 the house always wins in the long run!"
        ));
    }

    public static class QuestsConfig {
        /**
         * When the bundled quest preset is missing or empty, defaultQuests returns this class as
         * its initializers leave it, so activeQuests is 10 and the quest list is empty.
         */
        public int activeQuests = 10;
        public List<QuestDef> quests = new ArrayList<>();
    }

    public static class RewardsConfig {
        /**
         * Thirty amounts in ascending order from 100 to 10000. They rise in steps of 50 up to 500
         * and steps of 100 up to 1000, then in wider steps of 200, 250 and 500, ending 6000, 8000,
         * 10000.
         */
        public List<Long> loginRewards = new ArrayList<>(List.of(100L, 150L, 200L, 250L, 300L,
                350L, 400L, 450L, 500L, 600L, 700L, 800L, 900L, 1000L,
                1200L, 1400L, 1600L, 1800L, 2000L, 2250L, 2500L, 2750L,
                3000L, 3500L, 4000L, 4500L, 5000L, 6000L, 8000L, 10000L));
        public long bountyMinimum = 100;
        public long lotteryTicketPrice = 100;
        public int lotteryDrawDays = 7;
        public long weeklyPrize = 5000;
        public long lotteryMaxPot = 0;
        public long lotteryMaxTaxPerCycle = 0;
    }

    /** The community goal challenges. */
    public static class GoalsConfig {
        public boolean enabled = true;
        /**
         * The default of 168 hours equals seven days.
         */
        public int durationHours = 168;
        /** Downtime inserted between goals before the next goal starts — in HOURS. */
        public int hoursBetweenGoals = 0;
        /** Shuffle the goal list so the run order is random each cycle. */
        public boolean randomOrder = true;
        /** % of the pot paid out if a goal expires unmet (0 = nothing). */
        public double expiredPayoutPercent = 50.0;
        /** Goal progress is announced at these percents of the target. */
        public List<Integer> announcePercents = new ArrayList<>(List.of(25, 50, 75));
        public List<GoalDef> goals = new ArrayList<>();
    }

    public static class WelcomeConfig {
        public boolean suppressJoinMessages = true;
        public int suppressSeconds = 8;
        /**
         * tabIcons, tabNames and panelTitles each hold seven entries, in the same order as the
         * seven flags in TabsConfig: quests, gacha, casino, shop, board, auction, sponsor.
         */
        public List<String> tabIcons = new ArrayList<>(List.of(
                "minecraft:writable_book", "minecraft:ender_eye", "minecraft:gold_ingot",
                "minecraft:emerald", "minecraft:gold_block", "minecraft:chest",
                "minecraft:nether_star"));
        public List<String> tabNames = new ArrayList<>(List.of(
                "Quests", "Restricted Gacha", "Casino", "Shop", "Board",
                "Auction House", "Sponsor"));
        public List<String> panelTitles = new ArrayList<>(List.of(
                "Quests", "Restricted Gacha", "Casino", "Shop", "Restricted Board",
                "Auction House", "Constellations & Sponsors"));
        public List<String> welcomeMessages = new ArrayList<>(List.of(
                "&6&l\u2726 Welcome to Tensura Restricted, %player%! \u2726",
                "&7Press &bG&7 to open the menu \u2014 Quests, Gacha, Casino & Shop.",
                "&7Earn &e\u2726 Restricted Coins&7 from quests and spend them wisely..."));
    }

    /** Which panel tabs are shown. Unknown ids count as shown. */
    public static class TabsConfig {
        /**
         * These field names are both the ids matched by get and set and the keys written to
         * tabs.json.
         */
        public boolean quests = true;
        public boolean gacha = true;
        public boolean casino = true;
        public boolean shop = true;
        public boolean board = true;
        public boolean auction = true;
        public boolean sponsor = true;

        /**
         * Ids are compared case-sensitively, so "Quests" falls to the default branch and reads as
         * shown. A null id throws NullPointerException, because switching on a null String does.
         */
        public boolean get(String id) {
            return switch (id) {
                case "quests" -> quests; case "gacha" -> gacha; case "casino" -> casino;
                case "shop" -> shop; case "board" -> board; case "auction" -> auction;
                case "sponsor" -> sponsor; default -> true;
            };
        }

        /**
         * An id outside the seven names matches no case and is ignored without error. The change
         * stays in memory until saveTabs writes it.
         */
        public void set(String id, boolean v) {
            switch (id) {
                case "quests" -> quests = v; case "gacha" -> gacha = v; case "casino" -> casino = v;
                case "shop" -> shop = v; case "board" -> board = v; case "auction" -> auction = v;
                case "sponsor" -> sponsor = v;
            }
        }
    }

    /** The player Auction House. */
    public static class AuctionConfig {
        public boolean enabled = true;
        /** Master toggle for player listings. */
        public boolean playerListings = true;
        public double taxPercent = 5.0;          // tax on sales
        public int maxListingsPerPlayer = 5;
        public long maxPrice = 10_000_000L;
        /** Admin-curated stock the server sells to players. */
        public List<ServerListing> serverListings = new ArrayList<>();

        /** A single server-stocked item. */
        public static class ServerListing {
            /**
             * The random UUID is assigned when the object is constructed, and Gson constructs
             * first and then overwrites fields from the file. So a listing saved without an id
             * gets a different id on every load, while one with an id keeps it.
             */
            public String id = UUID.randomUUID().toString();
            public String itemId = "minecraft:diamond";
            public int count = 1;
            public long price = 500;
            /** -1 = infinite. */
            public int stock = -1;
        }
    }

    private ModConfigs() {}

    // -------------------------------------------------- Accessors

    public static synchronized GachaConfig gacha() { ensureLoaded(); return gacha; }

    /**
     * Each accessor holds the class lock only while loading and returning the reference. The
     * returned object itself is shared and unlocked, so this class does not serialize concurrent
     * edits made through it.
     */
    public static synchronized ShopConfig shop() { ensureLoaded(); return shop; }

    public static synchronized CasinoConfig casino() { ensureLoaded(); return casino; }

    public static synchronized QuestsConfig quests() { ensureLoaded(); return quests; }

    public static synchronized WelcomeConfig welcome() { ensureLoaded(); return welcome; }

    public static synchronized RewardsConfig rewards() { ensureLoaded(); return rewards; }

    public static synchronized GoalsConfig goals() { ensureLoaded(); return goals; }

    public static synchronized TabsConfig tabs() { ensureLoaded(); return tabs; }

    public static synchronized AuctionConfig auction() { ensureLoaded(); return auction; }

    public static synchronized void reloadAll() {
        // Resetting the flag makes ensureLoaded re-read all nine files under the same lock. Files
        // that still parse replace their objects; absent ones are regenerated from defaults and
        // written again.
        loaded = false;
        ensureLoaded();
    }

    // -------------------------------------------------- Load / save

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // Setting the flag before the nine loads means a call back into ensureLoaded from inside a
        // load returns at once instead of recursing. Fields later in the sequence are still null
        // during that window.
        loaded = true;
        // These calls run in a fixed order, so on first start the files are created in this order.
        // casino, welcome, rewards and tabs use plain constructors, so their defaults are just the
        // field initializers; the others use builder methods below.
        gacha = load("gacha", GachaConfig.class, ModConfigs::defaultGacha);
        shop = load("shop", ShopConfig.class, ModConfigs::defaultShop);
        casino = load("casino", CasinoConfig.class, CasinoConfig::new);
        quests = load("quests", QuestsConfig.class, ModConfigs::defaultQuests);
        welcome = load("welcome", WelcomeConfig.class, WelcomeConfig::new);
        rewards = load("rewards", RewardsConfig.class, RewardsConfig::new);
        goals = load("goals", GoalsConfig.class, ModConfigs::defaultGoals);
        tabs = load("tabs", TabsConfig.class, TabsConfig::new);
        auction = load("auction", AuctionConfig.class, ModConfigs::defaultAuction);
    }

    /**
     * The save methods are not synchronized and write whatever object the field holds at that
     * moment. Call them after an accessor has loaded the configs and the change has been made.
     */
    public static void saveGacha() { save("gacha", gacha); }

    public static void saveShop() { save("shop", shop); }

    public static void saveCasino() { save("casino", casino); }

    public static void saveQuests() { save("quests", quests); }

    public static void saveWelcome() { save("welcome", welcome); }

    public static void saveTabs() { save("tabs", tabs); }

    public static void saveAuction() { save("auction", auction); }

    /**
     * Builds four server listings of one item each. Each has a fresh random id from the
     * ServerListing constructor and the default stock of -1.
     */
    private static AuctionConfig defaultAuction() {
        AuctionConfig a = new AuctionConfig();
        addServerListing(a, "minecraft:diamond", 1, 400);
        addServerListing(a, "minecraft:netherite_scrap", 1, 3000);
        addServerListing(a, "tensura:magic_stone", 1, 800);
        addServerListing(a, "tensura:dragon_essence", 1, 12000);
        return a;
    }

    /**
     * Sets only item, count and price; id and stock keep their constructor values.
     */
    private static void addServerListing(AuctionConfig a, String item, int count, long price) {
        AuctionConfig.ServerListing s = new AuctionConfig.ServerListing();
        s.itemId = item;
        s.count = count;
        s.price = price;
        a.serverListings.add(s);
    }

    private static Path dir() {
        // Resolves a tensurarestricted folder under the NeoForge config directory from
        // FMLPaths.CONFIGDIR. It is recomputed on every call and may not exist yet; saveValue
        // creates it before writing.
        return FMLPaths.CONFIGDIR.get().resolve("tensurarestricted");
    }

    private static <T> T load(String name, Class<T> type, DefaultSupplier<T> defaults) {
        // The file name is the config name plus .json, so "gacha" maps to gacha.json in that
        // folder.
        Path file = dir().resolve(name + ".json");
        try {
            if (Files.exists(file)) {
                // Reads the whole file as UTF-8. Gson fills keys absent from the file with field
                // initializers, while a key set explicitly to null leaves that field null.
                T parsed = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), type);
                // A file whose content parses to null, such as the literal null, falls through to
                // the default path below and is overwritten with defaults.
                if (parsed != null) return parsed;
            }
        } catch (Exception e) {
            // A file that fails to parse is left as it is for the admin to mend; the defaults are
            // used until it reads again.
            RalvaTro.LOGGER.error("Failed to read config {}.json, using defaults", name, e);
            // Catching Exception covers both I/O and JSON syntax errors. An exception thrown by
            // the supplier in this branch is not caught here.
            return defaults.get();
        }
        // Reached when the file does not exist or parsed to null. The default is built only here,
        // so bundled presets are read only when needed, and it is written out so the next load
        // reads it from disk.
        T fresh = defaults.get();
        saveValue(name, fresh);
        return fresh;
    }

    private static void save(String name, Object value) { saveValue(name, value); }

    private static void saveValue(String name, Object value) {
        try {
            // Creating the folder first lets the first write succeed on a fresh server; an
            // existing folder is left as it is.
            Files.createDirectories(dir());
            // Replaces the whole file with the current serialized object. Failures are logged, not
            // thrown, so callers cannot tell whether a save succeeded.
            Files.writeString(dir().resolve(name + ".json"),
                    GSON.toJson(value), StandardCharsets.UTF_8);
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Failed to write config {}.json", name, e);
        }
    }

    // -------------------------------------------------- Built-in defaults
    // Gacha and quest defaults come from bundled presets when present;
    // everything else is generated in code.

    private static GachaConfig defaultGacha() {
        // Reads the preset from the mod's classpath. Try-with-resources closes the stream, which
        // also releases the InputStreamReader wrapped around it.
        try (InputStream in = ModConfigs.class.getResourceAsStream(
                "/data/tensurarestricted/default_gacha.json")) {
            if (in != null) {
                GachaConfig bundled = GSON.fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), GachaConfig.class);
                // A preset is accepted only if it has at least one pool. One that has skill pools
                // but no banners is discarded in favour of the code-built fallback.
                if (bundled != null && bundled.pools != null && !bundled.pools.isEmpty()) {
                    return bundled;
                }
            }
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Failed to read bundled default gacha", e);
        }
        return defaultGachaFallback(); // used when the bundled preset is missing or empty
    }

    private static GachaConfig defaultGachaFallback() {
        GachaConfig cfg = new GachaConfig();

        // The third arguments of the six basic entries total 100 (40+25+13+15+5+2), as do the
        // skill banner's weights (70+26+4), so each number can be read as a share of 100.
        GachaPool basic = new GachaPool("basic", "Basic Banner", "", 1);
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "Iron Ingots", 40.0, GachaRarity.COMMON,
                "minecraft:iron_ingot", GachaEntry.RewardType.ITEM, "minecraft:iron_ingot", 8, "", false));
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "Gold Ingots", 25.0, GachaRarity.UNCOMMON,
                "minecraft:gold_ingot", GachaEntry.RewardType.ITEM, "minecraft:gold_ingot", 5, "", false));
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "Golden Apples", 13.0, GachaRarity.UNCOMMON,
                "minecraft:golden_apple", GachaEntry.RewardType.ITEM, "minecraft:golden_apple", 2, "", false));
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "Diamonds", 15.0, GachaRarity.RARE,
                "minecraft:diamond", GachaEntry.RewardType.ITEM, "minecraft:diamond", 2, "", false));
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "Enchanted Golden Apple", 5.0, GachaRarity.EPIC,
                "minecraft:enchanted_golden_apple", GachaEntry.RewardType.ITEM, "minecraft:enchanted_golden_apple", 1, "", false));
        // This is a COMMAND reward with no item id and a zero count; its command text carries the
        // %player% placeholder.
        basic.getEntries().add(new GachaEntry(UUID.randomUUID(), "XP Jackpot (30 Levels)", 2.0, GachaRarity.LEGENDARY,
                "minecraft:nether_star", GachaEntry.RewardType.COMMAND, "", 0,
                "xp add %player% 30 levels", true));
        cfg.pools.add(basic);

        // These keys must match the poolId strings passed to skillEntry below. Renaming one
        // without the other leaves an entry naming a key absent from skillPools.
        cfg.skillPools.put("common_skills", new ArrayList<>(List.of(
                "tensura:magic_sense", "tensura:body_armor", "tensura:intimidation",
                "tensura:paralysis_breath", "tensura:poison_breath", "tensura:sticky_thread",
                "tensura:corrosive_acid", "tensura:water_blade", "tensura:wind_blade",
                "tensura:fire_breath")));
        cfg.skillPools.put("extra_skills", new ArrayList<>(List.of(
                "tensura:steel_membrane", "tensura:heat_fluctuation", "tensura:electric_discharge",
                "tensura:black_lightning", "tensura:ultraspeed_regeneration",
                "tensura:thought_acceleration", "tensura:analytic")));
        cfg.skillPools.put("unique_skills", new ArrayList<>(List.of(
                "tensura:predator", "tensura:sage", "tensura:great_sage")));

        GachaPool skills = new GachaPool("skills", "Skill Banner", "", 500);
        skills.getEntries().add(skillEntry("Random Common Skill", 70.0, GachaRarity.RARE, "common_skills"));
        skills.getEntries().add(skillEntry("Random Extra Skill", 26.0, GachaRarity.EPIC, "extra_skills"));
        skills.getEntries().add(skillEntry("Random Unique Skill", 4.0, GachaRarity.RESTRICTED, "unique_skills"));
        cfg.pools.add(skills);
        return cfg;
    }

    private static GachaEntry skillEntry(String name, double weight, GachaRarity rarity, String poolId) {
        // Every skill entry uses the study-book item and the SKILL type. The final flag comes from
        // the enum's declaration order: it is true only for rarities declared at or after MYTHIC,
        // so reordering GachaRarity changes it.
        GachaEntry e = new GachaEntry(UUID.randomUUID(), name, weight, rarity,
                "tensura_skill_books:skill_study_book", GachaEntry.RewardType.SKILL,
                "", 0, "", rarity.ordinal() >= GachaRarity.MYTHIC.ordinal());
        // The skill pool key is attached after construction, because the constructor call takes no
        // pool key.
        e.setSkillPool(poolId);
        return e;
    }

    private static ShopConfig defaultShop() {
        ShopConfig cfg = new ShopConfig();
        // Three category labels shared by the addShop calls below. Entries are appended in call
        // order, so shop.json keeps this sequence.
        final String mc = "Minecraft";
        final String ts = "Tensura";
        final String bl = "Blocks";

        // --- Minecraft supplies ---
        addShop(cfg, mc, "minecraft:iron_ingot", 8, 40);
        addShop(cfg, mc, "minecraft:gold_ingot", 8, 60);
        addShop(cfg, mc, "minecraft:diamond", 1, 120);
        addShop(cfg, mc, "minecraft:emerald", 4, 80);
        addShop(cfg, mc, "minecraft:golden_apple", 1, 90);
        addShop(cfg, mc, "minecraft:arrow", 32, 25);
        addShop(cfg, mc, "minecraft:cooked_beef", 16, 35);
        addShop(cfg, mc, "minecraft:bread", 16, 20);
        addShop(cfg, mc, "minecraft:ender_pearl", 4, 100);
        addShop(cfg, mc, "minecraft:experience_bottle", 8, 150);

        // --- Tensura supplies ---
        addShop(cfg, ts, "tensura:elemental_essence", 1, 800);
        addShop(cfg, ts, "tensura:daemon_essence", 1, 1200);
        addShop(cfg, ts, "tensura:dragon_essence", 1, 8000);
        addShop(cfg, ts, "tensura:slime_core", 4, 200);
        addShop(cfg, ts, "tensura:magic_stone", 1, 400);
        addShop(cfg, ts, "tensura:daemon_core", 1, 2500);
        addShop(cfg, ts, "tensura:element_core_empty", 1, 1500);
        addShop(cfg, ts, "tensura:element_core_fire", 1, 3000);
        addShop(cfg, ts, "tensura:element_core_water", 1, 3000);
        addShop(cfg, ts, "tensura:element_core_wind", 1, 3000);
        addShop(cfg, ts, "tensura:element_core_earth", 1, 3000);
        addShop(cfg, ts, "tensura:element_core_space", 1, 5000);
        addShop(cfg, ts, "tensura:warp_core", 1, 2000);
        addShop(cfg, ts, "tensura:charybdis_core", 1, 9000);

        // --- Tensura metals / magisteel ---
        addShop(cfg, ts, "tensura:magic_ore_shard", 8, 300);
        addShop(cfg, ts, "tensura:raw_silver", 8, 250);
        addShop(cfg, ts, "tensura:silver_ingot", 4, 350);
        addShop(cfg, ts, "tensura:low_magisteel_ingot", 2, 600);
        addShop(cfg, ts, "tensura:high_magisteel_ingot", 1, 1500);
        addShop(cfg, ts, "tensura:pure_magisteel_ingot", 1, 3000);
        addShop(cfg, ts, "tensura:mithril_ingot", 1, 2500);
        addShop(cfg, ts, "tensura:orichalcum_ingot", 1, 4000);
        addShop(cfg, ts, "tensura:adamantite_ingot", 1, 6000);
        addShop(cfg, ts, "tensura:hihiirokane_ingot", 1, 10000);

        // --- Tensura special items ---
        addShop(cfg, ts, "tensura:low_quality_magic_crystal", 1, 500);
        addShop(cfg, ts, "tensura:medium_quality_magic_crystal", 1, 1500);
        addShop(cfg, ts, "tensura:high_quality_magic_crystal", 1, 4000);
        addShop(cfg, ts, "tensura:royal_blood", 1, 5000);
        addShop(cfg, ts, "tensura:revival_elixir", 1, 9000);
        addShop(cfg, ts, "tensura:orb_of_domination", 1, 10000);

        // --- Blocks ---
        String[] cheapBlocks = {"stone", "cobblestone", "stone_bricks", "granite", "diorite",
                "andesite", "deepslate", "cobbled_deepslate", "deepslate_bricks", "deepslate_tiles",
                "tuff", "calcite", "dirt", "sand", "gravel", "netherrack"};
        // Each of the 16 names becomes a minecraft: id. For example, "stone" adds minecraft:stone
        // with count 64 and buy price 20 under the Blocks category. Across all the block arrays
        // and the two single calls, the defaults add 72 block entries.
        for (String b : cheapBlocks) addShop(cfg, bl, "minecraft:" + b, 64, 20);
        String[] woodBlocks = {"oak_planks", "spruce_planks", "birch_planks", "jungle_planks",
                "acacia_planks", "dark_oak_planks", "mangrove_planks", "cherry_planks",
                "crimson_planks", "warped_planks", "oak_log", "spruce_log", "birch_log",
                "jungle_log", "acacia_log", "dark_oak_log"};
        for (String b : woodBlocks) addShop(cfg, bl, "minecraft:" + b, 64, 40);
        String[] decoBlocks = {"bricks", "mud_bricks", "sandstone", "smooth_sandstone", "red_sandstone",
                "prismarine", "prismarine_bricks", "quartz_block", "smooth_quartz", "purpur_block",
                "end_stone_bricks", "blackstone", "polished_blackstone_bricks", "nether_bricks",
                "glass", "moss_block", "terracotta"};
        for (String b : decoBlocks) addShop(cfg, bl, "minecraft:" + b, 64, 50);
        String[] concrete = {"white_concrete", "gray_concrete", "black_concrete", "red_concrete",
                "blue_concrete", "green_concrete", "yellow_concrete", "orange_concrete",
                "white_wool", "gray_wool", "black_wool", "red_wool", "blue_wool", "green_wool",
                "yellow_wool", "orange_wool"};
        for (String b : concrete) addShop(cfg, bl, "minecraft:" + b, 64, 45);
        String[] lights = {"torch", "lantern", "glowstone", "sea_lantern", "shroomlight"};
        for (String b : lights) addShop(cfg, bl, "minecraft:" + b, 32, 60);
        addShop(cfg, bl, "minecraft:scaffolding", 64, 35);
        addShop(cfg, bl, "minecraft:ladder", 32, 25);

        // --- High-tier BLACK MARKET stock ---
        addBlackMarket(cfg, "minecraft:netherite_ingot", 1, 15000);
        addBlackMarket(cfg, "minecraft:totem_of_undying", 1, 30000);
        addBlackMarket(cfg, "minecraft:elytra", 1, 50000);
        addBlackMarket(cfg, "minecraft:wither_skeleton_skull", 3, 20000);
        addBlackMarket(cfg, "tensura:orb_of_domination", 1, 25000);
        addBlackMarket(cfg, "tensura:revival_elixir", 1, 22000);
        addBlackMarket(cfg, "tensura:dragon_essence", 1, 15000);
        addBlackMarket(cfg, "tensura:hihiirokane_ingot", 2, 18000);
        addBlackMarket(cfg, "tensura:royal_blood", 1, 12000);
        addBlackMarket(cfg, "tensura:high_quality_magic_crystal", 2, 9000);
        return cfg;
    }

    private static void addBlackMarket(ShopConfig cfg, String item, int count, int buyPrice) {
        ShopEntry e = new ShopEntry(
                UUID.randomUUID(), item, count, buyPrice, 0, "");
        e.setCategory(BlackMarketManager.CATEGORY);
        cfg.blackMarket.add(e);
    }

    private static void addShop(ShopConfig cfg, String category, String item, int count, int buyPrice) {
        // Every entry gets a new random UUID, so each time the defaults are regenerated the ids
        // differ from those in any earlier shop.json.
        ShopEntry e = new ShopEntry(
                UUID.randomUUID(), item, count, buyPrice, 0, "");
        e.setCategory(category);
        cfg.entries.add(e);
    }

    private static GoalsConfig defaultGoals() {
        GoalsConfig cfg = new GoalsConfig();
        // The six default goals split into three "KILL" and three "GATHER" entries. Only the first
        // leaves the fourth argument empty; the others name a specific id.
        cfg.goals.add(new GoalDef("monster_subjugation", "Monster Subjugation", "KILL", "",
                5000, 40000, 5000, 250, 25));
        cfg.goals.add(new GoalDef("undead_purge", "Undead Purge", "KILL", "minecraft:zombie",
                1500, 25000, 4000, 200, 15));
        cfg.goals.add(new GoalDef("ender_hunt", "Ender Hunt", "KILL", "minecraft:enderman",
                600, 30000, 5000, 250, 5));
        cfg.goals.add(new GoalDef("iron_rush", "Iron Rush", "GATHER", "minecraft:iron_ingot",
                2000, 25000, 4000, 200, 32));
        cfg.goals.add(new GoalDef("magic_ore_drive", "Magic Ore Drive", "GATHER", "tensura:magic_ore_shard",
                1500, 35000, 5000, 250, 16));
        cfg.goals.add(new GoalDef("core_collection", "Core Collection", "GATHER", "tensura:slime_core",
                800, 30000, 5000, 250, 8));
        return cfg;
    }

    private static QuestsConfig defaultQuests() {
        // Follows the same pattern as defaultGacha, but checks that "quests" is non-empty, and its
        // fallback carries no quests at all.
        try (InputStream in = ModConfigs.class.getResourceAsStream(
                "/data/tensurarestricted/default_quests.json")) {
            if (in != null) {
                QuestsConfig bundled = GSON.fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), QuestsConfig.class);
                if (bundled != null && bundled.quests != null && !bundled.quests.isEmpty()) {
                    return bundled;
                }
            }
        } catch (Exception e) {
            RalvaTro.LOGGER.error("Failed to read bundled default quests", e);
        }
        return new QuestsConfig();
    }

    // -------------------------------------------------- helpers

    @FunctionalInterface
    private interface DefaultSupplier<T> {
        /**
         * Lets load take either a builder method such as ModConfigs::defaultGacha or a constructor
         * reference such as CasinoConfig::new. get is called only when load needs a default.
         */
        T get();
    }
}
