/*
 * Broadcasts the server's full gacha pool list to clients, which hand it to ClientGachaCache.
 * Pools travel as an NBT list of GachaPool.save compounds under key "p" and are rebuilt with
 * GachaPool.load. This is the same layout GachaEditPacket uses. GachaEditPacket sends this packet
 * to every player after saving edited pools.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientGachaCache;
import com.ralvatro.gacha.GachaPool;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: full gacha pool list. */
public record GachaSyncPacket(List<GachaPool> pools) implements CustomPacketPayload {
    public static final Type<GachaSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "gacha_sync"));

    public static final StreamCodec<ByteBuf, GachaSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // An empty pool list still produces a wrapper holding an empty "p" list, and that
                // decodes back to an empty list.
                ListTag list = new ListTag();
                for (GachaPool p : pkt.pools()) list.add(p.save());
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("p", list);
                ByteBufCodecs.COMPOUND_TAG.encode(buf, wrapper);
            },
            buf -> {
                CompoundTag wrapper = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                // A missing "p" key yields an empty list, so the client ends up with no pools.
                ListTag list = wrapper.getList("p", Tag.TAG_COMPOUND);
                List<GachaPool> pools = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) pools.add(GachaPool.load(list.getCompound(i)));
                return new GachaSyncPacket(pools);
            }
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GachaSyncPacket pkt, IPayloadContext ctx) {
        // The decoded list goes to ClientGachaCache.setPools on the client main thread. The packet
        // itself does no merging with earlier pools.
        ctx.enqueueWork(() -> ClientGachaCache.setPools(pkt.pools()));
    }
}
