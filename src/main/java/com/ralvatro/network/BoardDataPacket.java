/*
 * Client-bound payload carrying one compound tag of board data. On arrival the handler passes the
 * tag to ClientBoardCache.update on the main thread.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientBoardCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-bound: board data for the client cache. */
public record BoardDataPacket(CompoundTag data) implements CustomPacketPayload {
    public static final Type<BoardDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "board_data"));
    /**
     * Serialized as a single compound tag with no other fields.
     */
    public static final StreamCodec<ByteBuf, BoardDataPacket> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(BoardDataPacket::new, BoardDataPacket::data);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BoardDataPacket pkt, IPayloadContext ctx) {
        // Deferred with enqueueWork so the cache is updated on the client's main thread and not
        // the network thread.
        ctx.enqueueWork(() -> ClientBoardCache.update(pkt.data()));
    }
}
