// Stand-in for Battlewill (Tensura): a fighting art learned like a skill.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.resources.ResourceLocation;

public class Battlewill extends TensuraSkill {
    public Battlewill(ResourceLocation id, String displayName) {
        super(id, displayName);
    }
}
