/*
 * Handles a client's request to put a bounty on another online player. Checks run in order:
 * minimum amount, not self, target online, then payment by CurrencyManager.tryTake, so a request
 * rejected by an earlier check costs nothing. A paid bounty is recorded in MetaSavedData under
 * target and placer, announced to every player with the target's new total, and the board is
 * rebroadcast.
 */
package com.ralvatro.network;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.BoardSync;
import com.ralvatro.meta.MetaSavedData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-bound: place a bounty on another player's head. */
public record BountyPlacePacket(UUID target, long amount) implements CustomPacketPayload {
    public static final Type<BountyPlacePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensurarestricted", "bounty_place"));
    /**
     * Encoded as the target UUID followed by the amount as a VAR_LONG.
     */
    public static final StreamCodec<ByteBuf, BountyPlacePacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, BountyPlacePacket::target,
            ByteBufCodecs.VAR_LONG, BountyPlacePacket::amount,
            BountyPlacePacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BountyPlacePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Clamped to at least 1, so zero and negative amounts are always rejected even if the
            // configured minimum is 0.
            long min = Math.max(1, ModConfigs.rewards().bountyMinimum);
            if (pkt.amount() < min) {
                player.sendSystemMessage(Component.literal("§c[Bounty] Minimum bounty is ✦ " + min + "."));
                return;
            }
            if (pkt.target().equals(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§c[Bounty] You can't put a bounty on yourself."));
                return;
            }
            // Only online players can be targeted; an offline UUID is refused before any coins are
            // taken.
            ServerPlayer target = player.getServer().getPlayerList().getPlayer(pkt.target());
            if (target == null) {
                player.sendSystemMessage(Component.literal("§c[Bounty] That player is not online."));
                return;
            }
            // The bounty is recorded only if this call reports that the amount was taken.
            if (!CurrencyManager.tryTake(player, pkt.amount())) {
                player.sendSystemMessage(Component.literal("§c[Bounty] You can't afford that bounty."));
                return;
            }
            MetaSavedData meta = MetaSavedData.get(player.getServer().overworld());
            meta.addBounty(pkt.target(), player.getUUID(), pkt.amount());
            // The total covers every placer's bounty on the target, so it can be larger than this
            // amount.
            long total = meta.bountyTotal(pkt.target());
            player.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("§c§l[Bounty] §e" + player.getGameProfile().getName()
                            + " §fplaced §e✦ " + pkt.amount() + " §fon §c"
                            + target.getGameProfile().getName() + "§f's head! (total: §e✦ " + total + "§f)"),
                    false);
            // Sends updated board data to all players so open board screens show the new bounty.
            BoardSync.broadcast(player.getServer());
        });
    }
}
