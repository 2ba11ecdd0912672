/*
 * Lets a player withdraw the bounty they placed on a target and get the coins back.
 * MetaSavedData.retractBounty removes the entry and returns its amount; that amount is credited to
 * the player, who is told of the refund, and the board is rebroadcast.
 */
package com.ralvatro.network;

import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.BoardSync;
import com.ralvatro.meta.MetaSavedData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-bound: retract your own bounty on a player and get it refunded. */
public record BountyRetractPacket(UUID target) implements CustomPacketPayload {
    public static final Type<BountyRetractPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "bounty_retract"));
    /**
     * The payload is only the target UUID, since the placer is taken from the sender.
     */
    public static final StreamCodec<ByteBuf, BountyRetractPacket> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(BountyRetractPacket::new, BountyRetractPacket::target);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BountyRetractPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            MetaSavedData meta = MetaSavedData.get(player.getServer().overworld());
            // Only the sender's own bounty on the target is touched, keyed by their UUID.
            long refund = meta.retractBounty(pkt.target(), player.getUUID());
            // A result of zero or less is read as no bounty, so nothing is credited and the board
            // is not resent.
            if (refund <= 0) {
                player.sendSystemMessage(Component.literal("§c[Bounty] You have no bounty on that player."));
                return;
            }
            CurrencyManager.add(player, refund);
            player.sendSystemMessage(Component.literal("§6[Bounty] §fRetracted your bounty — refunded §e✦ " + refund));
            // Rebroadcast so every client's board drops the retracted bounty.
            BoardSync.broadcast(player.getServer());
        });
    }
}
