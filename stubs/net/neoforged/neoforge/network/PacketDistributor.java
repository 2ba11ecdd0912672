// Stand-in for PacketDistributor (NeoForge): passes payloads through their codec to the other side's handler in this JVM.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Direction;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    private record Context(Player player) implements IPayloadContext {
    }

    /** While a screen initialises, replies to the client wait until init returns, as on the client thread. */
    private static List<Runnable> heldForClient;

    public static void holdClientBound(boolean hold) {
        List<Runnable> held = heldForClient;
        heldForClient = hold ? (held != null ? held : new ArrayList<>()) : null;
        if (!hold && held != null) held.forEach(Runnable::run);
    }

    /** Client to server: the local player's server-side player is the sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("sendToServer: there is no local player (not connected)");
        ServerPlayer sender = local.getServerPlayer();
        // Delivery is a direct, synchronous call in this JVM, so the server handler has already
        // run when this returns, unlike NeoForge, which sends the packet over the connection.
        for (CustomPacketPayload p : all(payload, payloads)) deliver(p, Direction.TO_SERVER, sender);
    }

    /** Server to one client: handled only when that player is the local player; otherwise dropped. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = all(payload, payloads);
        LocalPlayer local = Minecraft.getInstance().player;
        boolean isLocal = player != null && local != null && local.getUUID().equals(player.getUUID());
        for (CustomPacketPayload p : list) {
            if (isLocal && heldForClient != null) heldForClient.add(() -> deliver(p, Direction.TO_CLIENT, local));
            else if (isLocal) deliver(p, Direction.TO_CLIENT, local);
            else registration(p, Direction.TO_CLIENT); // still an error if unregistered
        }
    }

    /** Server to every online player (only the local one really receives it). */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) {
            for (CustomPacketPayload p : all(payload, payloads)) registration(p, Direction.TO_CLIENT);
            return;
        }
        for (ServerPlayer sp : new ArrayList<>(server.getPlayerList().getPlayers())) sendToPlayer(sp, payload, payloads);
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(payload);
        if (payloads != null) for (CustomPacketPayload p : payloads) list.add(p);
        return list;
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, Direction direction) {
        if (payload == null) throw new IllegalStateException("Cannot send a null payload");
        CustomPacketPayload.Type<?> type = payload.type();
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.find(type.id(), direction);
        if (reg == null) {
            throw new IllegalStateException("No " + (direction == Direction.TO_SERVER ? "server-bound (playToServer)" : "client-bound (playToClient)")
                    + " payload handler registered for " + type.id() + " (" + payload.getClass().getName() + ")");
        }
        return reg;
    }

    /** Encodes into a fresh buffer, decodes, and hands the copy to the registered handler. */
    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, Direction direction, Player receiverContextPlayer) {
        PayloadRegistrar.Registration<?> reg = registration(payload, direction);
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) reg.codec();
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) reg.handler();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        CustomPacketPayload decoded;
        try {
            // Encoding and decoding happen back to back in one buffer here, while in NeoForge the
            // receiving side decodes bytes read from the network.
            codec.encode(buf, payload);
            decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes after decoding");
            }
        } finally {
            buf.release();
        }
        handler.handle(decoded, new Context(receiverContextPlayer));
    }
}
