// Stand-in for the key mapping registration event (NeoForge): posted on the mod bus; KeyMapping itself keeps every mapping made.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {}

    /** Nothing to do: every KeyMapping is already listed by KeyMapping.all(). */
    public void register(KeyMapping mapping) {}
}
