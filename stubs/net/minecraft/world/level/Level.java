// Stand-in for Level (Minecraft): a world with biome spots; every place is plains unless moveToBiome put a biome there.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;

public class Level {
    public static final ResourceLocation DEFAULT_BIOME = ResourceLocation.withDefaultNamespace("plains");

    private final Map<ResourceLocation, Holder<Biome>> biomes = new HashMap<>();
    private final Map<ResourceLocation, BlockPos> biomeSpots = new LinkedHashMap<>();
    private final Map<BlockPos, ResourceLocation> biomeAt = new HashMap<>();

    public Level() {}

    /** The server this level belongs to; null for a level that is not a server's. */
    public MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /** The biome at the position: the one placed there by moveToBiome, else plains. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeHolder(biomeAt.getOrDefault(pos, DEFAULT_BIOME));
    }

    /** A position in the given biome (the same spot each time for a biome). */
    public BlockPos findBiomeSpot(ResourceLocation biome) {
        return biomeSpots.computeIfAbsent(biome, b -> {
            BlockPos pos = new BlockPos(1024 * (biomeSpots.size() + 1), 64, 0);
            biomeAt.put(pos, b);
            return pos;
        });
    }

    private Holder<Biome> biomeHolder(ResourceLocation id) {
        return biomes.computeIfAbsent(id, i -> Holder.of(ResourceKey.create(Registries.BIOME, i), new Biome()));
    }
}
