/*
 * Asks the server to add the sending player's contribution to the community goal, then sends that
 * player a board refresh. The single int field only gives the codec something to write, and handle
 * never reads it.
 */
package com.ralvatro.network;

import com.ralvatro.goal.CommunityGoalManager;
import com.ralvatro.meta.BoardSync;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: contribute to the server community goal. */
public record GoalContributePacket(int dummy) implements CustomPacketPayload {
    public static final Type<GoalContributePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "goal_contribute"));

    public static final StreamCodec<ByteBuf, GoalContributePacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(GoalContributePacket::new, GoalContributePacket::dummy);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GoalContributePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // The contribution runs before BoardSync.send, so the board sent back already
                // includes it. Only the sender gets the refresh here.
                CommunityGoalManager.contribute(player);
                BoardSync.send(player);
            }
        });
    }
}
