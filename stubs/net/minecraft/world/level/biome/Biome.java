// Stand-in for Biome (Minecraft): a biome; only its registry key (on the holder) matters here.
package net.minecraft.world.level.biome;

public class Biome {
    public Biome() {}
}
