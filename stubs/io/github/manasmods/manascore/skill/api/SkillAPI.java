// Stand-in for SkillAPI (ManasCore): the skill registry and each entity's SkillStorage (kept per UUID in memory).
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.registry.ManasRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final ManasRegistry<ManasSkill> SKILLS =
            new ManasRegistry<>(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));

    private SkillAPI() {}

    public static ManasRegistry<ManasSkill> getSkillRegistry() { return SKILLS; }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return SkillStorage.of(entity.getUUID());
    }
}
