// Stand-in for TensuraSkill (Tensura): a ManasSkill with an icon texture at <namespace>:textures/skill/<path>.png.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;

public abstract class TensuraSkill extends ManasSkill {
    protected TensuraSkill(ResourceLocation id, String displayName) {
        super(id, displayName);
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }
}
