/*
 * Defines the two auction payloads: a client-bound snapshot that replaces the client auction
 * cache, and a server-bound action carrying an action code and one string argument. Both handlers
 * run their work through enqueueWork on the main thread. The server-bound handler picks an
 * AuctionManager call by code: list parses the argument as a price, buy and cancel pass it
 * unchanged, and request asks for a fresh sync.
 */
package com.ralvatro.network;

import com.ralvatro.auction.AuctionManager;
import com.ralvatro.client.ClientAuctionCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Auction house packets. */
public final class AuctionPackets {
    /**
     * Action codes sent as a VAR_INT; sender and handler must agree on these numbers.
     */
    public static final int ACT_LIST = 0;
    public static final int ACT_BUY = 1;
    public static final int ACT_CANCEL = 2;
    public static final int ACT_REQUEST = 3;

    private AuctionPackets() {}

    /** Client-bound: auction data for the client cache. */
    public record AuctionDataPacket(CompoundTag data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AuctionDataPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "auction_data"));
        /**
         * The whole payload is one compound tag, so its layout is set by whatever builds it on the
         * server.
         */
        public static final StreamCodec<ByteBuf, AuctionDataPacket> STREAM_CODEC =
                ByteBufCodecs.COMPOUND_TAG.map(AuctionDataPacket::new, AuctionDataPacket::data);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(AuctionDataPacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientAuctionCache.update(pkt.data()));
        }
    }

    /** Server-bound auction actions. */
    public record AuctionActionPacket(int action, String arg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AuctionActionPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "auction_action"));
        /**
         * Fields go on the wire in this order: action as a VAR_INT, then arg as a UTF-8 string.
         */
        public static final StreamCodec<ByteBuf, AuctionActionPacket> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AuctionActionPacket::action,
                        ByteBufCodecs.STRING_UTF8, AuctionActionPacket::arg,
                        AuctionActionPacket::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(AuctionActionPacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Anything other than a server player, such as a client-side context, is ignored.
                if (!(ctx.player() instanceof ServerPlayer player)) return;
                switch (pkt.action()) {
                    case ACT_LIST -> {
                        long price;
                        // Surrounding spaces are trimmed; text that is not a whole number drops
                        // the request with no message to the player.
                        try { price = Long.parseLong(pkt.arg().trim()); }
                        catch (NumberFormatException e) { return; }
                        AuctionManager.list(player, price);
                    }
                    case ACT_BUY -> AuctionManager.buy(player, pkt.arg());
                    case ACT_CANCEL -> AuctionManager.cancel(player, pkt.arg());
                    case ACT_REQUEST -> AuctionManager.sync(player);
                    // Unknown action codes are ignored.
                    default -> {}
                }
            });
        }
    }
}
