/*
 * Runs the auction house on the server: players list their main-hand items, buy other players'
 * listings or config-defined server sales, and cancel listings. Listings and server-sale stock
 * live in AuctionSavedData stored on the overworld. Prices, limits and tax come from
 * ModConfigs.auction(), read on each call. The buyer's money moves through CurrencyManager and the
 * seller's credit through PlayerFileStore. Every successful change ends with syncAll, which sends
 * each online player a snapshot built for them.
 */
package com.ralvatro.auction;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.AuctionPackets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side auction logic: player listings + buying (incl. server NPC sales).
 */
public final class AuctionManager {

    private AuctionManager() {}

    /**
     * Always the overworld's instance, so one set of listings is shared whichever dimension the
     * player is in.
     */
    private static AuctionSavedData data(ServerPlayer p) {
        return AuctionSavedData.get(p.getServer().overworld());
    }

    /**
     * Checked at the top of buy and buyByItem. cancel skips this check, so listings can still be
     * reclaimed while the auction is disabled.
     */
    private static boolean enabled() {
        return ModConfigs.auction().enabled;
    }

    // ------------------------------------------------------------------ list

    /** List held item (defaults to full stack) at the given price. */
    public static void list(ServerPlayer player, long price) {
        // Passes the whole held count; the three-argument overload re-reads the main hand and
        // clamps anyway.
        ItemStack held = player.getMainHandItem();
        list(player, price, held.getCount());
    }

    /** List `amount` of the held stack. Validates everything; refuses gracefully. */
    public static void list(ServerPlayer player, long price, int amount) {
        ModConfigs.AuctionConfig cfg = ModConfigs.auction();
        if (!enabled() || !cfg.playerListings) {
            player.sendSystemMessage(Component.literal("§c[Auction] Player listings are disabled."));
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.sendSystemMessage(Component.literal("§c[Auction] Hold the item you want to list in your main hand."));
            return;
        }
        // Clamps both inputs instead of rejecting them. Asking for 100 while holding 16 lists 16,
        // an amount of 0 lists 1, a price of 0 becomes 1, and a price above maxPrice is cut to
        // maxPrice.
        amount = Math.max(1, Math.min(amount, held.getCount()));
        price = Math.max(1, Math.min(price, cfg.maxPrice));

        AuctionSavedData data = data(player);
        // Math.max keeps the cap at least one, so a config value of 0 still allows a single
        // listing, though the message then shows the raw 0.
        if (data.listingCountFor(player.getUUID()) >= Math.max(1, cfg.maxListingsPerPlayer)) {
            player.sendSystemMessage(Component.literal("§c[Auction] You already have the max of "
                    + cfg.maxListingsPerPlayer + " listings."));
            return;
        }

        // Snapshot the stack BEFORE shrinking it.
        ItemStack toList = held.copy();
        toList.setCount(amount);
        AuctionListing l = new AuctionListing();
        l.id = UUID.randomUUID();
        l.sellerId = player.getUUID();
        l.sellerName = player.getGameProfile().getName();
        // Serialised with the player's registry access so the saved tag keeps components such as
        // enchantments, letting buy and cancel rebuild the same stack.
        l.itemTag = (CompoundTag) toList.save(player.registryAccess());
        l.itemId = BuiltInRegistries.ITEM.getKey(toList.getItem()).toString();
        l.displayName = toList.getHoverName().getString();
        l.count = amount;
        l.price = price;
        l.listedAt = System.currentTimeMillis();
        data.addListing(l);

        // Shrinking the live main-hand stack only after addListing means the item leaves the
        // inventory only once the listing has been stored.
        held.shrink(amount);
        player.sendSystemMessage(Component.literal("§a[Auction] Listed §f" + amount + "x "
                + l.displayName + " §7for §e✦ " + price + "§7."));
        syncAll(player.getServer());
    }

    /** Buy up to `count` of a given item type from the cheapest available listing/server sale. */
    public static void buyByItem(ServerPlayer buyer, String itemId, int count) {
        // count counts offers, not items. Each offer is bought at most once, so a server sale with
        // ten in stock still yields one bundle per call.
        if (!enabled()) return;
        count = Math.max(1, count);
        // Snapshot a lightweight, comparable "offer" list first (server sales + player
        // listings of this item type), then fulfil cheapest-first.
        List<Offer> offers = new ArrayList<>();
        for (ModConfigs.AuctionConfig.ServerListing s : ModConfigs.auction().serverListings) {
            if (!s.itemId.equals(itemId)) continue;
            Integer stock = data(buyer).getServerStock(s.id);
            int remaining = stock != null ? stock : s.stock;
            // Stock 0 means sold out. Negative stock, reported as infinite in the snapshot, stays
            // in the offer list.
            if (remaining == 0) continue;
            offers.add(new Offer(s.id, s.price));
        }
        for (AuctionListing l : data(buyer).getListings().values()) {
            if (l.sellerId.equals(buyer.getUUID())) continue;
            if (!itemId.equals(l.itemId)) continue;
            offers.add(new Offer(l.id.toString(), l.price));
        }
        if (offers.isEmpty()) {
            tell(buyer, "§c[Auction] No listings of that item are available.");
            return;
        }
        // List.sort is stable, so at equal prices server sales, added first, come before player
        // listings. With offers at 5, 8 and 20, a balance of 15 and count 3, the loop buys 5 and 8
        // and stops at 20, since every later offer costs at least as much.
        offers.sort(Comparator.comparingLong(Offer::price)); // cheapest first
        int bought = 0;
        for (Offer o : offers) {
            if (bought >= count) break;
            if (CurrencyManager.get(buyer) < o.price()) break; // can't afford the next one up
            buy(buyer, o.id());
            bought++;
        }
        if (bought == 0) tell(buyer, "§c[Auction] You can't afford any of those listings.");
    }

    /**
     * id is either a server sale id or a listing UUID as text; buy tells them apart by trying to
     * parse a UUID.
     */
    private record Offer(String id, long price) {}

    // ------------------------------------------------------------------ buy

    public static void buy(ServerPlayer buyer, String rawId) {
        if (!enabled()) return;
        // Server-sold items use string ids; player listings use UUIDs.
        UUID id;
        try { id = UUID.fromString(rawId); } catch (IllegalArgumentException e) { buyServer(buyer, rawId); return; }

        AuctionSavedData data = data(buyer);
        AuctionListing l = data.getListings().get(id);
        if (l == null) { buyServer(buyer, rawId); return; }

        if (l.sellerId.equals(buyer.getUUID())) {
            tell(buyer, "§c[Auction] That's your own listing — use Cancel to reclaim it.");
            return;
        }
        if (!CurrencyManager.tryTake(buyer, l.price)) {
            tell(buyer, "§c[Auction] You need ✦ " + l.price + ".");
            return;
        }
        data.removeListing(id);

        // Give the item
        ItemStack stack = ItemStack.parseOptional(buyer.registryAccess(), l.itemTag);
        giveStack(buyer, stack);

        // Pay the seller (minus tax). Seller may be offline — handle via PlayerFileStore.
        double tax = ModConfigs.auction().taxPercent;
        // Tax uses Math.round and the result is floored at zero. For example, a price of 250 with
        // 5% tax gives 12.5, rounded to 13, so the seller nets 237. A tax of 100 or more nets 0,
        // which payOfflineSafe ignores.
        long net = Math.max(0, l.price - Math.round(l.price * tax / 100.0));
        payOfflineSafe(buyer.getServer(), l.sellerId, net);

        tell(buyer, "§a[Auction] Bought §f" + l.count + "x " + l.displayName
                + " §7for §e✦ " + l.price + "§7.");
        // The credit above does not depend on this; only the chat notice needs the seller online.
        ServerPlayer seller = buyer.getServer().getPlayerList().getPlayer(l.sellerId);
        if (seller != null) {
            seller.sendSystemMessage(Component.literal("§6[Auction] §e"
                    + buyer.getGameProfile().getName() + " §fbought your §f" + l.displayName
                    + " §7— you earned §e✦ " + net));
        }
        syncAll(buyer.getServer());
    }

    // ---------------------------------------------------------------- cancel

    public static void cancel(ServerPlayer player, String rawId) {
        // Malformed ids and unknown listings return without any message.
        UUID id; try { id = UUID.fromString(rawId); } catch (IllegalArgumentException e) { return; }
        AuctionSavedData data = data(player);
        AuctionListing l = data.getListings().get(id);
        if (l == null) return;
        // Permission level 2 lets operators cancel anyone's listing.
        if (!l.sellerId.equals(player.getUUID()) && !player.hasPermissions(2)) {
            tell(player, "§c[Auction] You can only cancel your own listings.");
            return;
        }
        data.removeListing(id);
        ItemStack stack = ItemStack.parseOptional(player.registryAccess(), l.itemTag);
        ServerPlayer seller = player.getServer().getPlayerList().getPlayer(l.sellerId);
        // The item goes back to the seller if they are online; otherwise the player who cancelled
        // receives it.
        giveStack(seller != null ? seller : player, stack); // refund the item, not coins
        tell(player, "§7[Auction] Listing cancelled — item returned.");
        syncAll(player.getServer());
    }

    // -------------------------------------------------- server (NPC) buying

    private static void buyServer(ServerPlayer buyer, String id) {
        ModConfigs.AuctionConfig.ServerListing found = null;
        for (ModConfigs.AuctionConfig.ServerListing s : ModConfigs.auction().serverListings)
            if (s.id.equals(id)) { found = s; break; }
        if (found == null) { tell(buyer, "§c[Auction] That listing no longer exists."); return; }

        AuctionSavedData data = data(buyer);
        Integer stock = data.getServerStock(found.id);
        int remaining = stock != null ? stock : found.stock;
        if (remaining == 0) { tell(buyer, "§c[Auction] Sold out."); return; }

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(found.itemId));
        // An id that resolves to air is refused before any money is taken.
        if (item == Items.AIR) { tell(buyer, "§c[Auction] This listing is misconfigured."); return; }

        if (!CurrencyManager.tryTake(buyer, found.price)) {
            tell(buyer, "§c[Auction] You need ✦ " + found.price + ".");
            return;
        }
        // A configured count below 1 still delivers one item, although the chat message reports
        // the raw count.
        giveStack(buyer, new ItemStack(item, Math.max(1, found.count)));
        if (remaining > 0) data.setServerStock(found.id, remaining - 1);

        tell(buyer, "§a[Auction] Bought §f" + found.count + "x "
                + new ItemStack(item).getHoverName().getString() + " §7for §e✦ " + found.price + "§7.");
        syncAll(buyer.getServer());
    }

    // ------------------------------------------------------------ snapshots

    /** Tag for the menu: player listings + server listings + config flags. */
    public static CompoundTag snapshot(ServerPlayer viewer) {
        CompoundTag tag = new CompoundTag();
        ModConfigs.AuctionConfig cfg = ModConfigs.auction();
        tag.putBoolean("enabled", cfg.enabled);
        tag.putBoolean("playerListings", cfg.playerListings);
        tag.putLong("maxPrice", cfg.maxPrice);
        tag.putInt("maxListings", cfg.maxListingsPerPlayer);

        AuctionSavedData data = data(viewer);
        ListTag player = new ListTag();
        for (AuctionListing l : data.getListings().values()) {
            CompoundTag e = new CompoundTag();
            e.putString("id", l.id.toString());
            e.putString("item", l.displayName);
            e.putInt("count", l.count);
            e.putLong("price", l.price);
            e.putString("seller", l.sellerName);
            e.putBoolean("mine", l.sellerId.equals(viewer.getUUID()));
            player.add(e);
        }
        tag.put("player", player);

        ListTag server = new ListTag();
        for (ModConfigs.AuctionConfig.ServerListing s : cfg.serverListings) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(s.itemId));
            if (item == Items.AIR) continue;
            Integer stock = data.getServerStock(s.id);
            int remaining = stock != null ? stock : s.stock;
            CompoundTag e = new CompoundTag();
            e.putString("id", s.id);
            e.putString("item", new ItemStack(item).getHoverName().getString());
            e.putInt("count", s.count);
            e.putLong("price", s.price);
            e.putInt("stock", remaining); // negative = infinite
            server.add(e);
        }
        tag.put("server", server);
        return tag;
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new AuctionPackets.AuctionDataPacket(snapshot(player)));
    }

    /**
     * Called after every change, so each online player receives a full snapshot built for them.
     */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sync(p);
    }

    // ------------------------------------------------------------- helpers

    private static void giveStack(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** Credit a seller whether online or not. */
    private static void payOfflineSafe(MinecraftServer server, UUID sellerId, long amount) {
        if (amount <= 0) return;
        PlayerFileStore.PlayerFile f = PlayerFileStore.get(server, sellerId);
        f.balance += amount;
        PlayerFileStore.flush(sellerId);
        ServerPlayer online = server.getPlayerList().getPlayer(sellerId);
        if (online != null) CurrencyManager.sync(online);
    }

    private static void tell(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal(msg));
    }
}
