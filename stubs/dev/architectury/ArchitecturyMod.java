// Stand-in for the Architectury mod entry point (Architectury): present so the loader sees mod id "architectury"; it registers nothing.
package dev.architectury;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("architectury")
public final class ArchitecturyMod {
    public ArchitecturyMod(IEventBus modBus) {
    }
}
