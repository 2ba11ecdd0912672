// Stand-in for Items (Minecraft): the vanilla items the mod, its default configs and the pickers name.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the ids listed here exist, far fewer than Minecraft's items, so any other vanilla item has
 * no constant or definition in this stub.
 */
public final class Items {
    // Declared first: filled while the constants below are built (BuiltInRegistries registers them in this order).
    private static final Map<String, Item> DEFINED = new LinkedHashMap<>();

    public static final Item AIR = item("air");
    public static final Item BARRIER = item("barrier");
    public static final Item CHEST = item("chest");
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item EMERALD = item("emerald");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item DIAMOND = item("diamond");
    public static final Item NETHER_STAR = item("nether_star");

    /** Other vanilla ids: those named by the mod's defaults (shop, gacha, goals, tab icons) and some common ones. */
    private static final String[] OTHER_IDS = {
            // named by the mod's defaults
            "arrow", "bread", "cooked_beef", "elytra", "enchanted_golden_apple", "ender_eye", "ender_pearl",
            "experience_bottle", "gold_block", "golden_apple", "ladder", "netherite_ingot", "netherite_scrap",
            "scaffolding", "totem_of_undying", "wither_skeleton_skull", "writable_book",
            // shop blocks
            "stone", "cobblestone", "stone_bricks", "granite", "diorite", "andesite", "deepslate",
            "cobbled_deepslate", "deepslate_bricks", "deepslate_tiles", "tuff", "calcite", "dirt", "sand",
            "gravel", "netherrack",
            "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks", "dark_oak_planks",
            "mangrove_planks", "cherry_planks", "crimson_planks", "warped_planks", "oak_log", "spruce_log",
            "birch_log", "jungle_log", "acacia_log", "dark_oak_log",
            "bricks", "mud_bricks", "sandstone", "smooth_sandstone", "red_sandstone", "prismarine",
            "prismarine_bricks", "quartz_block", "smooth_quartz", "purpur_block", "end_stone_bricks",
            "blackstone", "polished_blackstone_bricks", "nether_bricks", "glass", "moss_block", "terracotta",
            "white_concrete", "gray_concrete", "black_concrete", "red_concrete", "blue_concrete",
            "green_concrete", "yellow_concrete", "orange_concrete",
            "white_wool", "gray_wool", "black_wool", "red_wool", "blue_wool", "green_wool", "yellow_wool",
            "orange_wool",
            "torch", "lantern", "glowstone", "sea_lantern", "shroomlight",
            // a handful more
            "stick", "coal", "charcoal", "copper_ingot", "raw_iron", "raw_gold", "iron_block", "diamond_block",
            "emerald_block", "netherite_block", "redstone", "lapis_lazuli", "quartz", "apple", "carrot",
            "potato", "baked_potato", "cooked_chicken", "cooked_porkchop", "golden_carrot", "wheat", "book",
            "paper", "string", "bone", "rotten_flesh", "gunpowder", "spider_eye", "blaze_rod", "ghast_tear",
            "slime_ball", "leather", "feather", "egg", "snowball", "name_tag", "saddle", "bucket",
            "water_bucket", "compass", "clock", "spyglass", "bow", "crossbow", "shield", "trident",
            "diamond_sword", "diamond_pickaxe", "diamond_axe", "iron_pickaxe", "netherite_sword",
            "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "shulker_shell",
            "phantom_membrane", "heart_of_the_sea", "dragon_egg", "beacon"
    };

    static {
        for (String id : OTHER_IDS) {
            item(id);
        }
    }

    private Items() {}

    /** Every item defined here, by id path, in order (BuiltInRegistries registers them). */
    public static Map<String, Item> definitions() { return Collections.unmodifiableMap(DEFINED); }

    private static Item item(String path) {
        // Each entry is a plain Item with only a stack size set, whereas Minecraft makes block ids
        // such as stone or chest into BlockItems and gives tools and armour durability.
        Item item = new Item(new Item.Properties().stacksTo(stackSize(path)));
        DEFINED.put(path, item);
        return item;
    }

    /** 1 for tools, weapons, armour and single items; 16 for pearls, eggs, snowballs and buckets; else 64. */
    private static int stackSize(String path) {
        if (path.endsWith("_sword") || path.endsWith("_pickaxe") || path.endsWith("_axe")
                || path.endsWith("_shovel") || path.endsWith("_hoe") || path.endsWith("_helmet")
                || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots")
                || path.endsWith("_bucket")) {
            return 1;
        }
        switch (path) {
            // filled_map stacks to 1 here, unlike Minecraft, where filled maps stack to 64.
            case "enchanted_book", "filled_map", "writable_book", "elytra", "totem_of_undying", "bow",
                    "crossbow", "shield", "trident", "saddle", "spyglass":
                return 1;
            case "ender_pearl", "egg", "snowball", "bucket":
                return 16;
            default:
                return 64;
        }
    }
}
