// Stand-in for RaceAPI (ManasCore): the race registry that race mods fill.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.registry.ManasRegistry;

import net.minecraft.resources.ResourceLocation;

public final class RaceAPI {
    private static final ManasRegistry<ManasRace> RACES =
            new ManasRegistry<>(ResourceLocation.fromNamespaceAndPath("manascore", "races"));

    private RaceAPI() {}

    public static ManasRegistry<ManasRace> getRaceRegistry() { return RACES; }
}
