/*
 * Tells the client to open an editor screen chosen by one int, which is forwarded to
 * ClientHooks.openEditor on the client main thread. The packet gives the int values no meaning of
 * its own, so senders and ClientHooks must agree on them.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientHooks;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: open one of the editor screens. */
public record OpenEditorPacket(int which) implements CustomPacketPayload {
    public static final Type<OpenEditorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "open_editor"));

    public static final StreamCodec<ByteBuf, OpenEditorPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(OpenEditorPacket::new, OpenEditorPacket::which);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenEditorPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHooks.openEditor(pkt.which()));
    }
}
