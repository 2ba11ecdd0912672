// Stand-in for ManasSkillInstance (ManasCore): one learned copy of a skill held in an entity's SkillStorage.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.resources.ResourceLocation;

public class ManasSkillInstance {
    private final ManasSkill skill;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() { return skill; }

    public ResourceLocation getSkillId() { return skill.getRegistryName(); }

    @Override
    public String toString() { return "ManasSkillInstance[" + getSkillId() + "]"; }
}
