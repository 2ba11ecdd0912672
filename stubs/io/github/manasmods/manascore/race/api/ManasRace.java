// Stand-in for ManasRace (ManasCore): a registered race with an id and a display name.
package io.github.manasmods.manascore.race.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ManasRace {
    private final ResourceLocation id;
    private final String displayName;

    public ManasRace(ResourceLocation id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public ResourceLocation getRegistryName() { return id; }

    public Component getName() { return Component.literal(displayName); }
}
