// Stand-in for the Tensura mod entry point (Tensura): mod id "tensura"; registers its skills and races, the grant command and (client) the status-menu key.
package io.github.manasmods.tensura;

import io.github.manasmods.tensura.client.TensuraClient;
import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.registry.TensuraAbilities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("tensura")
public final class Tensura {
    public Tensura(IEventBus modBus) {
        TensuraAbilities.registerAll();
        if (FMLEnvironment.dist == Dist.CLIENT) TensuraClient.init(modBus);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> TensuraCommands.register(e.getDispatcher()));
    }
}
