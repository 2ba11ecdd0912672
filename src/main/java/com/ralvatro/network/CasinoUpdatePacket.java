/*
 * Client-bound payload with a game number and a compound tag of that game's state. The handler
 * forwards the whole packet to ClientShopCache.deliverCasinoUpdate on the client's main thread.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientShopCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-bound: casino game state update. */
public record CasinoUpdatePacket(int game, CompoundTag data) implements CustomPacketPayload {
    public static final Type<CasinoUpdatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "casino_update"));
    /**
     * Encoded as the game number as a VAR_INT, then the state tag.
     */
    public static final StreamCodec<ByteBuf, CasinoUpdatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CasinoUpdatePacket::game,
            ByteBufCodecs.COMPOUND_TAG, CasinoUpdatePacket::data,
            CasinoUpdatePacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CasinoUpdatePacket pkt, IPayloadContext ctx) {
        // The whole packet is passed on, so the receiver can choose what to do by game number.
        ctx.enqueueWork(() -> ClientShopCache.deliverCasinoUpdate(pkt));
    }
}
