/*
 * Asks the server to buy lottery tickets for the sending player. The ticket count is the only
 * field and travels as a variable-length int.
 */
package com.ralvatro.network;

import com.ralvatro.meta.LotteryManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: buy one or more lottery tickets. */
public record LotteryBuyPacket(int count) implements CustomPacketPayload {
    public static final Type<LotteryBuyPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "lottery_buy"));

    public static final StreamCodec<ByteBuf, LotteryBuyPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(LotteryBuyPacket::new, LotteryBuyPacket::count);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LotteryBuyPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // If the context has no ServerPlayer, the request is ignored. Otherwise the count goes
            // to LotteryManager.buyTicket as received, on the server main thread through
            // enqueueWork.
            if (ctx.player() instanceof ServerPlayer player) {
                LotteryManager.buyTicket(player, pkt.count());
            }
        });
    }
}
