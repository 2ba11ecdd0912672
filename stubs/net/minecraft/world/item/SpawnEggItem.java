// Stand-in for SpawnEggItem (Minecraft): the spawn egg of a mob type, found by that type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new IdentityHashMap<>();

    public SpawnEggItem(EntityType<?> type) {
        super(new Item.Properties());
        BY_TYPE.put(type, this);
    }

    /** The egg for that type, or null when the type has none. */
    public static SpawnEggItem byId(EntityType<?> type) {
        BuiltInRegistries.ITEM.size(); // the eggs are made when the registries are filled
        return type == null ? null : BY_TYPE.get(type);
    }
}
