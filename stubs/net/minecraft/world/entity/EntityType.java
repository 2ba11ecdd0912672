// Stand-in for EntityType (Minecraft): a kind of entity with its category, base max health and spawn egg.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // Declared first: filled while the constants below are built (BuiltInRegistries registers them in this order).
    private static final Map<String, EntityType<?>> DEFINED = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = living("player", MobCategory.MISC, 20, false);
    // monsters
    public static final EntityType<LivingEntity> ZOMBIE = living("zombie", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> SKELETON = living("skeleton", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> SPIDER = living("spider", MobCategory.MONSTER, 16, true);
    public static final EntityType<LivingEntity> CAVE_SPIDER = living("cave_spider", MobCategory.MONSTER, 12, true);
    public static final EntityType<LivingEntity> CREEPER = living("creeper", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> ENDERMAN = living("enderman", MobCategory.MONSTER, 40, true);
    public static final EntityType<LivingEntity> SLIME = living("slime", MobCategory.MONSTER, 16, true);
    public static final EntityType<LivingEntity> WITCH = living("witch", MobCategory.MONSTER, 26, true);
    public static final EntityType<LivingEntity> BLAZE = living("blaze", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> GHAST = living("ghast", MobCategory.MONSTER, 10, true);
    public static final EntityType<LivingEntity> HUSK = living("husk", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> DROWNED = living("drowned", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> WITHER_SKELETON = living("wither_skeleton", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> PIGLIN = living("piglin", MobCategory.MONSTER, 16, true);
    public static final EntityType<LivingEntity> PHANTOM = living("phantom", MobCategory.MONSTER, 20, true);
    public static final EntityType<LivingEntity> ELDER_GUARDIAN = living("elder_guardian", MobCategory.MONSTER, 80, true);
    public static final EntityType<LivingEntity> WARDEN = living("warden", MobCategory.MONSTER, 500, true);
    public static final EntityType<LivingEntity> ENDER_DRAGON = living("ender_dragon", MobCategory.MONSTER, 200, true);
    public static final EntityType<LivingEntity> WITHER = living("wither", MobCategory.MONSTER, 300, true);
    // creatures
    public static final EntityType<LivingEntity> COW = living("cow", MobCategory.CREATURE, 10, true);
    public static final EntityType<LivingEntity> PIG = living("pig", MobCategory.CREATURE, 10, true);
    public static final EntityType<LivingEntity> SHEEP = living("sheep", MobCategory.CREATURE, 8, true);
    public static final EntityType<LivingEntity> CHICKEN = living("chicken", MobCategory.CREATURE, 4, true);
    public static final EntityType<LivingEntity> WOLF = living("wolf", MobCategory.CREATURE, 8, true);
    public static final EntityType<LivingEntity> HORSE = living("horse", MobCategory.CREATURE, 30, true);
    public static final EntityType<LivingEntity> BAT = living("bat", MobCategory.AMBIENT, 6, true);
    public static final EntityType<LivingEntity> SQUID = living("squid", MobCategory.WATER_CREATURE, 10, true);
    // misc living
    public static final EntityType<LivingEntity> VILLAGER = living("villager", MobCategory.MISC, 20, true);
    public static final EntityType<LivingEntity> IRON_GOLEM = living("iron_golem", MobCategory.MISC, 100, true);
    public static final EntityType<LivingEntity> ARMOR_STAND = living("armor_stand", MobCategory.MISC, 20, false);
    // misc, not living
    public static final EntityType<Entity> ITEM = thing("item");
    public static final EntityType<Entity> ARROW = thing("arrow");
    public static final EntityType<Entity> EXPERIENCE_ORB = thing("experience_orb");
    public static final EntityType<Entity> LIGHTNING_BOLT = thing("lightning_bolt");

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

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unknown" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    /** Base max health of a living type; 0 for types that are not living. */
    public double getBaseMaxHealth() { return baseMaxHealth; }

    public boolean isLiving() { return baseMaxHealth > 0; }

    public boolean hasSpawnEgg() { return spawnEgg; }

    /** A new mob of this type in the level. */
    public LivingEntity create(Level level) { return new LivingEntity(this, level); }

    @Override
    public String toString() { return "entity." + BuiltInRegistries.ENTITY_TYPE.getKey(this); }
}
