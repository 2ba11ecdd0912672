/*
 * Server-bound payload for a move in a casino game, carrying a game number, an action number, an
 * amount and a free-form string. The handler passes all four unchanged to
 * CasinoManager.handleAction on the main thread, which decides what they mean.
 */
package com.ralvatro.network;

import com.ralvatro.casino.CasinoManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-bound: action in a casino game. */
public record CasinoActionPacket(int game, int action, long amount, String extra) implements CustomPacketPayload {
    public static final Type<CasinoActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "casino_action"));
    /**
     * Wire order is game, action, amount, extra; game and action as VAR_INT, amount as VAR_LONG.
     */
    public static final StreamCodec<ByteBuf, CasinoActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CasinoActionPacket::game,
            ByteBufCodecs.VAR_INT, CasinoActionPacket::action,
            ByteBufCodecs.VAR_LONG, CasinoActionPacket::amount,
            ByteBufCodecs.STRING_UTF8, CasinoActionPacket::extra,
            CasinoActionPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CasinoActionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // No checks happen here; limits such as the bet cap are left to CasinoManager.
            if (ctx.player() instanceof ServerPlayer player)
                CasinoManager.handleAction(player, pkt.game(), pkt.action(), pkt.amount(), pkt.extra());
        });
    }
}
