// Stand-in for SoundEvents (Minecraft): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The sounds here are built but not registered, while Minecraft's SoundEvents registers each one
 * in the sound event registry.
 */
public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = sound("entity.player.levelup");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = sound("block.amethyst_cluster.break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent SLIME_JUMP = sound("entity.slime.jump");
    public static final SoundEvent VILLAGER_NO = sound("entity.villager.no");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");

    private SoundEvents() {}

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private static Holder<SoundEvent> holder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Holder.of(ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
