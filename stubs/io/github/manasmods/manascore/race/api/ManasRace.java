// Stand-in for ManasRace (ManasCore): a registered race with a display name.
package io.github.manasmods.manascore.race.api;

import net.minecraft.network.chat.Component;

public class ManasRace {
    private final String displayName;

    public ManasRace(String displayName) {
        this.displayName = displayName;
    }

    public Component getName() { return Component.literal(displayName); }
}
