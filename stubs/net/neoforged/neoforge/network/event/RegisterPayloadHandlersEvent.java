// Stand-in for RegisterPayloadHandlersEvent (NeoForge): posted once on the mod bus; hands out the payload registrar.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {
    }

    /** A registrar writing into the one global set of payload handlers. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
