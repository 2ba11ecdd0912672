/*
 * Carries the full shop entry list from the server to a client. It uses the same "e"-keyed
 * ListTag-inside-CompoundTag encoding as ShopEditPacket, so both decode entries through
 * ShopEntry.load in the same order. On receipt the client's cached entries are replaced on the
 * main client thread.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientShopCache;
import com.ralvatro.shop.ShopEntry;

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

/** Server -> client: full shop entry list. */
public record ShopSyncPacket(List<ShopEntry> entries) implements CustomPacketPayload {

    /**
     * This id must differ from the edit packet's id so each direction reaches its own handler.
     */
    public static final Type<ShopSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "shop_sync"));

    public static final StreamCodec<ByteBuf, ShopSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                ListTag list = new ListTag();
                // Each entry contributes one saved tag, and list position is kept.
                for (ShopEntry e : pkt.entries()) list.add(e.save());
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("e", list);
                ByteBufCodecs.COMPOUND_TAG.encode(buf, wrapper);
            },
            buf -> {
                CompoundTag wrapper = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                // A missing or mistyped "e" decodes as an empty list, so the client receives an
                // empty shop.
                ListTag list = wrapper.getList("e", Tag.TAG_COMPOUND);
                List<ShopEntry> entries = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) entries.add(ShopEntry.load(list.getCompound(i)));
                return new ShopSyncPacket(entries);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShopSyncPacket pkt, IPayloadContext ctx) {
        // The decoded list replaces the client cache as a whole instead of being merged, and this
        // happens on the main thread.
        ctx.enqueueWork(() -> ClientShopCache.setEntries(pkt.entries()));
    }
}
