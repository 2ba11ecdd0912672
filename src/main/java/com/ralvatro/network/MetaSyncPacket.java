/*
 * Delivers one NBT compound of combined meta-system state from server to client and passes it
 * unchanged to ClientMetaCache.update on the client main thread. The packet never looks inside the
 * compound. Its keys are set by whatever builds it on the server and whatever reads it in the
 * cache.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientMetaCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: aggregated meta-system state. Shape is a compound — see {@link com.ralvatro.meta.MetaSync}. */
public record MetaSyncPacket(CompoundTag data) implements CustomPacketPayload {
    public static final Type<MetaSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "meta_sync"));

    public static final StreamCodec<ByteBuf, MetaSyncPacket> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(MetaSyncPacket::new, MetaSyncPacket::data);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(MetaSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientMetaCache.update(pkt.data()));
    }
}
