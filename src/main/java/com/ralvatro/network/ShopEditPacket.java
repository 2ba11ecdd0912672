/*
 * Carries a complete replacement list of shop entries from a client to the server. The codec
 * stores each entry's saved tag, in order, in a ListTag under "e" inside one CompoundTag and
 * rebuilds the entries with ShopEntry.load. The handler runs on the main thread and refuses
 * players without enough permission. Otherwise it swaps in the new list, saves it, broadcasts a
 * ShopSyncPacket to every player and confirms to the sender.
 */
package com.ralvatro.network;

import com.ralvatro.RalvaTro;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.shop.BlackMarketManager;
import com.ralvatro.shop.ShopEntry;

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

/** Staff -> server: replace the shop (requires permission level 2). */
public record ShopEditPacket(List<ShopEntry> entries) implements CustomPacketPayload {

    /**
     * The namespace and path form the payload id the networking layer uses to match this packet
     * with its codec and handler.
     */
    public static final Type<ShopEditPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensurarestricted", "shop_edit"));

    public static final StreamCodec<ByteBuf, ShopEditPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                ListTag list = new ListTag();
                // Entries are saved in list order, and the decoder reads them back by index, so
                // order survives the trip.
                for (ShopEntry e : pkt.entries()) list.add(e.save());
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("e", list);
                // Wrapping the list in one compound lets a single compound-tag codec carry any
                // number of entries.
                ByteBufCodecs.COMPOUND_TAG.encode(buf, wrapper);
            },
            buf -> {
                CompoundTag wrapper = ByteBufCodecs.COMPOUND_TAG.decode(buf);
                // If "e" is missing or holds another element type, this returns an empty list, so
                // the packet decodes to an empty shop.
                ListTag list = wrapper.getList("e", Tag.TAG_COMPOUND);
                List<ShopEntry> entries = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) entries.add(ShopEntry.load(list.getCompound(i)));
                return new ShopEditPacket(entries);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShopEditPacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the config change and the broadcasts onto the main server thread
        // instead of the network thread.
        ctx.enqueueWork(() -> {
            // Without a server player in the context, the packet is dropped silently.
            if (ctx.player() instanceof ServerPlayer player) {
                // hasPermissions(2) is true for operator level 2 or higher.
                if (!player.hasPermissions(2)) {
                    player.sendSystemMessage(Component.literal("§c[Shop] You do not have permission to edit the shop."));
                    RalvaTro.LOGGER.warn("Player {} tried to edit the shop without permission", player.getGameProfile().getName());
                    return;
                }
                // The entries are copied into a fresh ArrayList, so the config holds its own list
                // rather than the packet's list instance.
                ModConfigs.shop().entries = new ArrayList<>(pkt.entries());
                // Saves to disk before broadcasting, and the sync sends the stored list with the
                // live Black Market offers, as every other shop sync does.
                ModConfigs.saveShop();
                PacketDistributor.sendToAllPlayers(new ShopSyncPacket(BlackMarketManager.fullShopList(player.getServer())));
                // Only the editing player gets this confirmation, and only once the save and
                // broadcast lines have run.
                player.sendSystemMessage(Component.literal("§a[Shop] Saved to config/tensurarestricted/shop.json and synced."));
            }
        });
    }
}
