// Stand-in for SkillEvents (ManasCore): UNLOCK_SKILL, fired after an entity learns a skill, with a changeable unlock message.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    private SkillEvents() {}

    public static final Event<UnlockSkillEvent> UNLOCK_SKILL = new Event<>(listeners -> (instance, entity, message) -> {
        for (UnlockSkillEvent listener : listeners) listener.unlockSkill(instance, entity, message);
        return EventResult.pass();
    });

    @FunctionalInterface
    public interface UnlockSkillEvent {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity entity, Changeable<MutableComponent> unlockMessage);
    }

    /** A value handed to the listeners (here: the message shown on unlock; null shows none). */
    public static final class Changeable<T> {
        private final T value;

        public Changeable(T value) { this.value = value; }

        public T get() { return value; }
    }
}
