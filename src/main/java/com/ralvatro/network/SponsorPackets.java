/*
 * Groups the sponsor payload records with a helper that builds and sends one snapshot. Request and
 * action packets from the client both end in sendSnapshot. When the addon is loaded, that method
 * asks SponsorBridge for a CompoundTag. If the addon is missing or anything is thrown, it sends a
 * tag with "available" set to false instead. Client-side handlers store the snapshot in
 * ClientSponsorCache or hand an offer id to ClientHooks, each on the main thread through
 * enqueueWork.
 */
package com.ralvatro.network;

import com.ralvatro.client.ClientHooks;
import com.ralvatro.client.ClientSponsorCache;
import com.ralvatro.sponsor.SponsorBridge;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sponsor bridge packets. All sponsor state comes from the optional
 * jeremis_tensura addon, accessed through {@link SponsorBridge}.
 *
 * <ul>
 *   <li>client -> server: {@link SponsorRequestPacket} and {@link SponsorActionPacket}</li>
 *   <li>server -> client: {@link SponsorDataPacket} (the whole snapshot) and {@link OpenOfferPacket}</li>
 * </ul>
 */
public final class SponsorPackets {
    /**
     * The private constructor means the class only holds the nested types and static helpers and
     * is never instantiated.
     */
    private SponsorPackets() {}

    /**
     * The mod list is queried on every call rather than cached.
     */
    private static boolean addonLoaded() {
        // Check both spellings of the addon's modid
        return ModList.get().isLoaded("jeremis_tensura") || ModList.get().isLoaded("jeremistensura");
    }

    /** Send a fresh sponsor snapshot to one player. */
    public static void sendSnapshot(ServerPlayer player) {
        CompoundTag tag;
        // Catching Throwable rather than Exception means Errors raised inside the bridge also fall
        // back to the unavailable tag, so the player still gets exactly one data packet.
        try {
            if (addonLoaded()) {
                tag = SponsorBridge.snapshot(player);
            } else {
                tag = new CompoundTag();
                tag.putBoolean("available", false);
            }
        } catch (Throwable t) {
            tag = new CompoundTag();
            tag.putBoolean("available", false);
        }
        // Every call sends one packet to this player only, whichever branch built the tag.
        PacketDistributor.sendToPlayer(player, new SponsorDataPacket(tag));
    }

    /** client -> server: ask for a snapshot. */
    public record SponsorRequestPacket(int dummy) implements CustomPacketPayload {
        public static final Type<SponsorRequestPacket> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("tensurarestricted", "sponsor_request"));

        /**
         * The record is encoded as a single varint, mapped through the constructor on decode and
         * the accessor on encode.
         */
        public static final StreamCodec<ByteBuf, SponsorRequestPacket> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(SponsorRequestPacket::new, SponsorRequestPacket::dummy);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(SponsorRequestPacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // A request just triggers a fresh snapshot for the sender.
                if (ctx.player() instanceof ServerPlayer player) sendSnapshot(player);
            });
        }
    }

    /** server -> client: the full sponsor snapshot. */
    public record SponsorDataPacket(CompoundTag data) implements CustomPacketPayload {
        public static final Type<SponsorDataPacket> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("tensurarestricted", "sponsor_data"));

        public static final StreamCodec<ByteBuf, SponsorDataPacket> STREAM_CODEC =
                ByteBufCodecs.COMPOUND_TAG.map(SponsorDataPacket::new, SponsorDataPacket::data);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(SponsorDataPacket pkt, IPayloadContext ctx) {
            // The client cache is updated on the main client thread.
            ctx.enqueueWork(() -> ClientSponsorCache.update(pkt.data()));
        }
    }

    /** server -> client: open a sponsor offer on the client. */
    public record OpenOfferPacket(String offerId) implements CustomPacketPayload {
        public static final Type<OpenOfferPacket> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("tensurarestricted", "open_offer"));

        public static final StreamCodec<ByteBuf, OpenOfferPacket> STREAM_CODEC =
                ByteBufCodecs.STRING_UTF8.map(OpenOfferPacket::new, OpenOfferPacket::offerId);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(OpenOfferPacket pkt, IPayloadContext ctx) {
            // Opening the offer is left to the client hook and happens on the main client thread.
            ctx.enqueueWork(() -> ClientHooks.openSponsorOffer(pkt.offerId()));
        }
    }

    /** client -> server: one sponsor action. */
    public record SponsorActionPacket(int action, String a, String b) implements CustomPacketPayload {
        public static final Type<SponsorActionPacket> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("tensurarestricted", "sponsor_action"));

        /**
         * Wire order is the action as a varint, then a, then b as UTF-8 strings.
         */
        public static final StreamCodec<ByteBuf, SponsorActionPacket> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SponsorActionPacket::action,
                ByteBufCodecs.STRING_UTF8, SponsorActionPacket::a,
                ByteBufCodecs.STRING_UTF8, SponsorActionPacket::b,
                SponsorActionPacket::new
        );

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(SponsorActionPacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Contexts without a server player are dropped before anything runs.
                if (!(ctx.player() instanceof ServerPlayer player)) return;
                // Without the addon the action is skipped and no snapshot is sent, so the client
                // gets no reply.
                if (!addonLoaded()) return;
                try {
                    // The action code and both strings go to the bridge exactly as received.
                    SponsorBridge.handleAction(player, pkt.action(), pkt.a(), pkt.b());
                } catch (Throwable ignored) {
                    // failure inside the addon is ignored: still resync below
                }
                // Resync the client after the action
                sendSnapshot(player);
            });
        }
    }
}
