// Stand-in for the key mapping registration event (NeoForge): collects the key mappings mods register on their mod bus.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping mapping) {
        registered.add(mapping);
    }

    public List<KeyMapping> getRegistered() {
        return Collections.unmodifiableList(registered);
    }
}
