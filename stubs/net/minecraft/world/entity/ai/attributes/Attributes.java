// Stand-in for Attributes (Minecraft): the attributes named here (max health).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /**
     * This attribute is unregistered and has no range here; Minecraft's max health runs from 1 to
     * 1024, with a default of 20.
     */
    public static final Holder<Attribute> MAX_HEALTH = Holder.of(
            ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.withDefaultNamespace("generic.max_health")),
            new Attribute("attribute.name.generic.max_health"));

    private Attributes() {}
}
