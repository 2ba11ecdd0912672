// Stand-in for DefaultAttributes (Minecraft): the base attributes of each living type (max health only).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private DefaultAttributes() {}

    /** Max health for a living type; no attributes for other types. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        if (type == null || !type.isLiving()) return new AttributeSupplier(Map.of());
        return new AttributeSupplier(Map.of(Attributes.MAX_HEALTH, type.getBaseMaxHealth()));
    }
}
