/*
 * Client request to buy or sell some number of bundles of one shop entry, identified by UUID. The
 * handler passes the three values unchanged to ShopManager.transact on the main server thread and
 * does no checking of its own.
 */
package com.ralvatro.network;

import com.ralvatro.shop.ShopManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: buy/sell N bundles of an entry. */
public record ShopTransactPacket(UUID entryId, boolean buy, int bundles) implements CustomPacketPayload {

    public static final Type<ShopTransactPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "shop_transact"));

    /**
     * Wire order is UUID, boolean, varint, matching the record's constructor order; the varint
     * also carries negative values.
     */
    public static final StreamCodec<ByteBuf, ShopTransactPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, ShopTransactPacket::entryId,
            ByteBufCodecs.BOOL, ShopTransactPacket::buy,
            ByteBufCodecs.VAR_INT, ShopTransactPacket::bundles,
            ShopTransactPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShopTransactPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Requests without a server player are ignored.
            if (ctx.player() instanceof ServerPlayer player) {
                ShopManager.transact(player, pkt.entryId(), pkt.buy(), pkt.bundles());
            }
        });
    }
}
