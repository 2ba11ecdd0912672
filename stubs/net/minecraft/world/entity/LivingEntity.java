// Stand-in for LivingEntity (Minecraft): a mob or player that can die; die() posts LivingDeathEvent.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private boolean dead;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Posts LivingDeathEvent; unless a listener cancels it, the entity is then dead. */
    public void die(DamageSource source) {
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        dead = true;
    }

    public boolean isDeadOrDying() { return dead; }

    public boolean isAlive() { return !dead; }

    /** Brings the entity back (the host does this when a killed player respawns). */
    public void revive() { dead = false; }
}
