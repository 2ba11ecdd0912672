// Stand-in for the Tensura ReRebirth mod entry point (Tensura ReRebirth): present so the loader sees mod id "trrebirth"; it registers nothing.
package com.trrebirth;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("trrebirth")
public final class TRRebirth {
    public TRRebirth(IEventBus modBus) {
    }
}
