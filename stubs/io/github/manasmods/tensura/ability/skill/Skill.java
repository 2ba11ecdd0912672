// Stand-in for Skill (Tensura): a skill of one SkillType (common, extra, unique, ...).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.resources.ResourceLocation;

public class Skill extends TensuraSkill {
    public enum SkillType { COMMON, EXTRA, UNIQUE, ULTIMATE, INTRINSIC, RESISTANCE, NULLIFICATION }

    private final SkillType type;

    public Skill(ResourceLocation id, String displayName, SkillType type) {
        super(id, displayName);
        this.type = type;
    }

    public SkillType getType() { return type; }
}
