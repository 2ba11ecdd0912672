// Stand-in for the client chat event (NeoForge): posted before a chat line reaches the local player; canceling hides it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    /** A system message (command feedback, server notices). */
    public static class System extends ClientChatReceivedEvent {
    }

    /** A chat line sent by a player. */
    public static class Player extends ClientChatReceivedEvent {
    }
}
