/*
 * Server-bound payload a client sends to ask for the board data. The handler runs on the main
 * thread and, for a server player, calls BoardSync.send, which answers that player alone.
 */
package com.ralvatro.network;

import com.ralvatro.meta.BoardSync;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-bound: request the board data on demand. */
public record BoardRequestPacket(int dummy) implements CustomPacketPayload {
    public static final Type<BoardRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "board_request"));
    /**
     * The int field only gives the record a value to encode; the handler never reads it.
     */
    public static final StreamCodec<ByteBuf, BoardRequestPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(BoardRequestPacket::new, BoardRequestPacket::dummy);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BoardRequestPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Contexts without a server player are skipped silently.
            if (ctx.player() instanceof ServerPlayer player) BoardSync.send(player);
        });
    }
}
