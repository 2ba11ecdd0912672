// Stand-in for BuiltInRegistries (Minecraft): the item and entity type registries, filled with a set of vanilla ids.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

public final class BuiltInRegistries {
    /** Items; an unknown or null id gives minecraft:air. */
    public static final Registry<Item> ITEM =
            new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    /** Entity types; an unknown id gives null. */
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(null);

    static {
        for (Map.Entry<String, EntityType<?>> e : EntityType.definitions().entrySet()) {
            ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(e.getKey()), e.getValue());
        }
        for (Map.Entry<String, Item> e : Items.definitions().entrySet()) {
            ITEM.register(ResourceLocation.withDefaultNamespace(e.getKey()), e.getValue());
        }
        for (Map.Entry<String, EntityType<?>> e : EntityType.definitions().entrySet()) {
            if (e.getValue().hasSpawnEgg()) {
                ITEM.register(ResourceLocation.withDefaultNamespace(e.getKey() + "_spawn_egg"),
                        new SpawnEggItem(e.getValue()));
            }
        }
    }

    private BuiltInRegistries() {}
}
