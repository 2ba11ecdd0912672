// Stand-in for ManasSkill (ManasCore): a registered ability with an id and a display name.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ManasSkill {
    private final ResourceLocation id;
    private final String displayName;

    public ManasSkill(ResourceLocation id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public ResourceLocation getRegistryName() { return id; }

    public Component getName() { return Component.literal(displayName); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + id + "]"; }
}
