/*
 * Sends a pool id and a roll count from client to server, where the handler passes them to
 * GachaManager.roll for the sending player.
 */
package com.ralvatro.network;

import com.ralvatro.gacha.GachaManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: roll a gacha pool. */
public record GachaRollPacket(String poolId, int count) implements CustomPacketPayload {
    public static final Type<GachaRollPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "gacha_roll"));

    /**
     * The pool id goes first as a UTF-8 string, then the count as a variable-length int. This is
     * the order the record constructor takes them.
     */
    public static final StreamCodec<ByteBuf, GachaRollPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GachaRollPacket::poolId,
            ByteBufCodecs.VAR_INT,    GachaRollPacket::count,
            GachaRollPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GachaRollPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A roll needs a server-side player, so if the context has none the request is dropped
            // without a reply. The id and count are passed on exactly as received.
            if (ctx.player() instanceof ServerPlayer player) {
                GachaManager.roll(player, pkt.poolId(), pkt.count());
            }
        });
    }
}
