// Stand-in for the Jeremis Tensura mod entry point (Jeremis Tensura): mod id "jeremis_tensura"; registers the jeremistensura command and forgets all player state when the server stops.
package com.jz.jeremistensura;

import com.jz.jeremistensura.command.JeremisCommands;
import com.jz.jeremistensura.data.JeremisData;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("jeremis_tensura")
public final class JeremisTensura {
    public JeremisTensura(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> JeremisCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> JeremisData.clear());
    }
}
