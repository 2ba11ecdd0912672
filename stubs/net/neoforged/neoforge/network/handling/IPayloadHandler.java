// Stand-in for IPayloadHandler (NeoForge): receives a decoded payload on its side.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
