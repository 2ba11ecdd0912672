// Stand-in for client connection events (NeoForge): LoggingIn is posted when the client's local player joins.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {}

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {}
    }
}
