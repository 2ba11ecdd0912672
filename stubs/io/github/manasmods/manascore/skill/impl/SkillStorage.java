// Stand-in for SkillStorage (ManasCore): the skills one entity has learned; learnSkill adds one and fires SkillEvents.UNLOCK_SKILL.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    private static final Map<UUID, SkillStorage> STORAGES = new ConcurrentHashMap<>();

    private final Map<ResourceLocation, ManasSkillInstance> learned = new LinkedHashMap<>();

    /** The storage of the entity with this UUID (created empty on first use). */
    public static SkillStorage of(UUID owner) {
        return STORAGES.computeIfAbsent(owner, id -> new SkillStorage());
    }

    /** Forgets every entity's skills (the server stopped). */
    public static void clearAll() {
        STORAGES.clear();
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : learned.get(id));
    }

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return Collections.unmodifiableList(new ArrayList<>(learned.values()));
    }

    /**
     * Teaches skill to entity (whose storage this is). Returns false when it was already learned.
     * After adding it, UNLOCK_SKILL listeners run; the unlock message they leave is sent to the entity.
     */
    public boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        if (learned.containsKey(id)) return false;
        ManasSkillInstance instance = new ManasSkillInstance(skill);
        learned.put(id, instance);
        SkillEvents.Changeable<MutableComponent> message = new SkillEvents.Changeable<>(
                Component.literal("§aYou have learned §f" + skill.getName().getString() + "§a."));
        SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, entity, message);
        if (message.get() != null) entity.sendSystemMessage(message.get());
        return true;
    }
}
