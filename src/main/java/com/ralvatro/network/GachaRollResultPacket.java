/*
 * Returns the outcome of a gacha roll to the client as a success flag, a message string and an NBT
 * compound for the entry. On arrival the whole packet goes to ClientGachaCache.deliverRollResult
 * on the client main thread.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientGachaCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: result of a roll. */
public record GachaRollResultPacket(boolean success, String message, CompoundTag entryTag)
        implements CustomPacketPayload {
    public static final Type<GachaRollResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "gacha_roll_result"));

    /**
     * Fields go on the wire in record order. A new field needs a codec pair here in the matching
     * position and a matching constructor slot.
     */
    public static final StreamCodec<ByteBuf, GachaRollResultPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,         GachaRollResultPacket::success,
            ByteBufCodecs.STRING_UTF8,  GachaRollResultPacket::message,
            ByteBufCodecs.COMPOUND_TAG, GachaRollResultPacket::entryTag,
            GachaRollResultPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GachaRollResultPacket pkt, IPayloadContext ctx) {
        // enqueueWork puts the cache update on the client main thread instead of running it on the
        // network thread.
        ctx.enqueueWork(() -> ClientGachaCache.deliverRollResult(pkt));
    }
}
