/*
 * Lets an operator-level client replace the whole gacha pool list on the server. Pools are turned
 * into an NBT list with GachaPool.save and rebuilt with GachaPool.load. The handler then checks
 * permission, overwrites the pools held by ModConfigs and writes them to disk. Last, it broadcasts
 * the new list to every player with GachaSyncPacket.
 */
package com.ralvatro.network;

import com.ralvatro.RalvaTro;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.gacha.GachaPool;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server (admin only): replace the gacha pools list and persist to config. */
public record GachaEditPacket(List<GachaPool> pools) implements CustomPacketPayload {
    public static final Type<GachaEditPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "gacha_edit"));

    public static final StreamCodec<ByteBuf, GachaEditPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The list is wrapped in a compound under key "p" because COMPOUND_TAG only
                // encodes compounds. The decoder below reads the same key, so both sides must
                // change together.
                ListTag list = new ListTag();
                for (GachaPool p : pkt.pools()) list.add(p.save());
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("p", list);
                ByteBufCodecs.COMPOUND_TAG.encode(buf, wrapper);
            },
            buf -> {
                CompoundTag wrapper = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                // Only compound entries of "p" are read.
                ListTag list = wrapper.getList("p", Tag.TAG_COMPOUND);
                List<GachaPool> pools = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) pools.add(GachaPool.load(list.getCompound(i)));
                return new GachaEditPacket(pools);
            }
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GachaEditPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The player needs permission level 2. A lower player gets an error message, the
            // attempt is logged with their profile name, and the config is left as it was.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal(
                        "§c[Gacha] You do not have permission to edit the gacha config."));
                RalvaTro.LOGGER.warn("Player {} tried to edit gacha config without permission",
                        player.getGameProfile().getName());
                return;
            }
            // Persist to disk via ModConfigs
            ModConfigs.gacha().pools = new ArrayList<>(pkt.pools());
            ModConfigs.saveGacha();
            // Tell every connected client to update their copy too
            PacketDistributor.sendToAllPlayers(new GachaSyncPacket(ModConfigs.gacha().pools));
            player.sendSystemMessage(Component.literal(
                    "§a[Gacha] Saved to config/tensurarestricted/gacha.json and synced."));
        });
    }
}
