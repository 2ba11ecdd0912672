// Stand-in for EntityType (Minecraft): a kind of entity with its category, base max health and spawn egg.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // Declared first: filled while the constants below are built (BuiltInRegistries registers them in this order).
    private static final Map<String, EntityType<?>> DEFINED = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = living("player", MobCategory.MISC, 20, false);

    // The other vanilla types, defined (and so registered) right after the player, in this order.
    static {
        // monsters
        living("zombie", MobCategory.MONSTER, 20, true);
        living("skeleton", MobCategory.MONSTER, 20, true);
        living("spider", MobCategory.MONSTER, 16, true);
        living("cave_spider", MobCategory.MONSTER, 12, true);
        living("creeper", MobCategory.MONSTER, 20, true);
        living("enderman", MobCategory.MONSTER, 40, true);
        living("slime", MobCategory.MONSTER, 16, true);
        living("witch", MobCategory.MONSTER, 26, true);
        living("blaze", MobCategory.MONSTER, 20, true);
        living("ghast", MobCategory.MONSTER, 10, true);
        living("husk", MobCategory.MONSTER, 20, true);
        living("drowned", MobCategory.MONSTER, 20, true);
        living("wither_skeleton", MobCategory.MONSTER, 20, true);
        living("piglin", MobCategory.MONSTER, 16, true);
        living("phantom", MobCategory.MONSTER, 20, true);
        living("elder_guardian", MobCategory.MONSTER, 80, true);
        living("warden", MobCategory.MONSTER, 500, true);
        living("ender_dragon", MobCategory.MONSTER, 200, true);
        living("wither", MobCategory.MONSTER, 300, true);
        // creatures
        living("cow", MobCategory.CREATURE, 10, true);
        living("pig", MobCategory.CREATURE, 10, true);
        living("sheep", MobCategory.CREATURE, 8, true);
        living("chicken", MobCategory.CREATURE, 4, true);
        living("wolf", MobCategory.CREATURE, 8, true);
        living("horse", MobCategory.CREATURE, 30, true);
        living("bat", MobCategory.AMBIENT, 6, true);
        living("squid", MobCategory.WATER_CREATURE, 10, true);
        // misc living
        living("villager", MobCategory.MISC, 20, true);
        living("iron_golem", MobCategory.MISC, 100, true);
        living("armor_stand", MobCategory.MISC, 20, false);
        // misc, not living
        thing("item");
        thing("arrow");
        thing("experience_orb");
        thing("lightning_bolt");
    }

    private final MobCategory category;
    private final double baseMaxHealth;
    private final boolean spawnEgg;

    protected EntityType(MobCategory category, double baseMaxHealth, boolean spawnEgg) {
        this.category = category;
        this.baseMaxHealth = baseMaxHealth;
        this.spawnEgg = spawnEgg;
    }

    /** Every type defined here, by id path, in order (BuiltInRegistries registers them). */
    public static Map<String, EntityType<?>> definitions() { return Collections.unmodifiableMap(DEFINED); }

    private static <T extends Entity> EntityType<T> living(String path, MobCategory category, double health, boolean egg) {
        EntityType<T> type = new EntityType<>(category, health, egg);
        DEFINED.put(path, type);
        return type;
    }

    private static <T extends Entity> EntityType<T> thing(String path) {
        return living(path, MobCategory.MISC, 0, false);
    }

    public MobCategory getCategory() { return category; }

    /** The display name, from the id ("ender_dragon" -> "Ender Dragon"). */
    public Component getDescription() { return Component.literal(Item.displayName(BuiltInRegistries.ENTITY_TYPE.getKey(this))); }

    /** Base max health of a living type; 0 for types that are not living. */
    public double getBaseMaxHealth() { return baseMaxHealth; }

    public boolean isLiving() { return baseMaxHealth > 0; }

    public boolean hasSpawnEgg() { return spawnEgg; }

    /** A new mob of this type in the level. */
    public LivingEntity create(Level level) { return new LivingEntity(this, level); }

    @Override
    public String toString() { return "entity." + BuiltInRegistries.ENTITY_TYPE.getKey(this); }
}
