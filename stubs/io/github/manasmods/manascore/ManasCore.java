// Stand-in for the ManasCore mod entry point (ManasCore): mod id "manascore"; forgets every skill storage when the server stops.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("manascore")
public final class ManasCore {
    public ManasCore(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> SkillStorage.clearAll());
    }
}
