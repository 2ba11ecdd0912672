// Stand-in for ServerStoppingEvent (NeoForge): posted while the server shuts down, before saved data is written.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
