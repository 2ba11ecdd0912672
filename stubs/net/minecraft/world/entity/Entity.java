// Stand-in for Entity (Minecraft): something in a level with a type, UUID, position, tick counter and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    private BlockPos position = new BlockPos(0, 64, 0);
    private CompoundTag persistentData;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public BlockPos blockPosition() { return position; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RegistryAccess registryAccess() { return level == null ? RegistryAccess.EMPTY : level.registryAccess(); }

    public RandomSource getRandom() { return random; }

    /** Only players show messages; other entities ignore them. */
    public void sendSystemMessage(Component message) {}

    /** NeoForge's extra data kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Moves the entity to a spot of that biome in its level, so level().getBiome(blockPosition()) names it. */
    public void moveToBiome(ResourceLocation biome) {
        if (level == null) throw new IllegalStateException("entity has no level");
        position = level.findBiomeSpot(biome);
    }

    /** One tick: counts up tickCount. */
    public void tick() { tickCount++; }
}
