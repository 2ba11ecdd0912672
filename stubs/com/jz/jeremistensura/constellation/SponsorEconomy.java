// Stand-in for SponsorEconomy (Jeremis Tensura): the sponsor market paid in EP, and each player's item storage (deposit the held item, withdraw to the inventory).
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SponsorEconomy {
    public record Listing(String shortId, UUID owner, String itemId, int count, double price) {}

    public record StoredItem(String id, int count) {}

    private SponsorEconomy() {}

    /** Every open listing on the market. */
    public static Iterable<Listing> listings(ServerPlayer player) {
        return List.copyOf(JeremisData.LISTINGS);
    }

    public static Iterable<StoredItem> storage(ServerPlayer player) {
        List<StoredItem> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : JeremisData.of(player).storage.entrySet()) out.add(new StoredItem(e.getKey(), e.getValue()));
        return out;
    }

    /** Pays a listing's price in EP to its owner; the items go into the buyer's storage. */
    public static void buy(ServerPlayer player, String listingId) {
        PlayerState buyer = JeremisData.of(player);
        Listing listing = find(listingId);
        if (listing == null) {
            JeremisData.tell(player, "§cUnknown listing: " + listingId);
            return;
        }
        if (listing.owner().equals(buyer.id)) {
            JeremisData.tell(player, "§cThat is your own listing.");
            return;
        }
        if (buyer.rewardedEp < listing.price()) {
            JeremisData.tell(player, "§cYou need " + fmt(listing.price()) + " EP (you have " + fmt(buyer.rewardedEp) + ").");
            return;
        }
        JeremisData.LISTINGS.remove(listing);
        buyer.rewardedEp -= listing.price();
        buyer.storage.merge(listing.itemId(), listing.count(), Integer::sum);
        PlayerState seller = JeremisData.get(listing.owner());
        if (seller != null) seller.rewardedEp += listing.price();
        JeremisData.tell(player, JeremisData.PREFIX + "Bought " + listing.count() + "x " + listing.itemId()
                + " for " + fmt(listing.price()) + " EP; it is in your storage.");
    }

    /** Moves up to count of a stored item into the inventory (what does not fit drops at the feet). */
    public static void withdraw(ServerPlayer player, String itemId, int count) {
        PlayerState state = JeremisData.of(player);
        String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
        int stored = state.storage.getOrDefault(id, 0);
        if (stored <= 0) {
            JeremisData.tell(player, "§cYou have no " + id + " in storage.");
            return;
        }
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        if (item == Items.AIR) {
            JeremisData.tell(player, "§cUnknown item: " + id);
            return;
        }
        int n = Math.min(Math.max(1, count), stored);
        if (n == stored) state.storage.remove(id);
        else state.storage.put(id, stored - n);
        ItemStack stack = new ItemStack(item, n);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        JeremisData.tell(player, JeremisData.PREFIX + "Withdrew " + n + "x " + id + " from storage.");
    }

    /** Puts up to count of the held item into storage; itemId must name the held item (blank = whatever is held). */
    public static void deposit(ServerPlayer player, String itemId, int count) {
        PlayerState state = JeremisData.of(player);
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            JeremisData.tell(player, "§cHold the item you want to deposit.");
            return;
        }
        String heldId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        String wanted = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
        if (!wanted.isEmpty() && !wanted.equals(heldId)) {
            JeremisData.tell(player, "§cYou are holding " + heldId + ", not " + wanted + ".");
            return;
        }
        int n = Math.min(Math.max(1, count), held.getCount());
        held.shrink(n);
        player.getInventory().setChanged();
        state.storage.merge(heldId, n, Integer::sum);
        JeremisData.tell(player, JeremisData.PREFIX + "Deposited " + n + "x " + heldId + " into storage.");
    }

    /** Lists the whole held stack on the market at price EP. */
    public static void addListing(ServerPlayer player, double price) {
        PlayerState state = JeremisData.of(player);
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            JeremisData.tell(player, "§cHold the item you want to list.");
            return;
        }
        if (!(price > 0)) {
            JeremisData.tell(player, "§cSet a price above 0 EP.");
            return;
        }
        String heldId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        int n = held.getCount();
        held.shrink(n);
        player.getInventory().setChanged();
        Listing listing = new Listing(UUID.randomUUID().toString().substring(0, 6), state.id, heldId, n, price);
        JeremisData.LISTINGS.add(listing);
        JeremisData.tell(player, JeremisData.PREFIX + "Listed " + n + "x " + heldId + " for " + fmt(price)
                + " EP (listing " + listing.shortId() + ").");
    }

    /** Takes down one of the player's own listings; the items go back into their storage. */
    public static void removeListing(ServerPlayer player, String listingId) {
        PlayerState state = JeremisData.of(player);
        Listing listing = find(listingId);
        if (listing == null) {
            JeremisData.tell(player, "§cUnknown listing: " + listingId);
            return;
        }
        if (!listing.owner().equals(state.id)) {
            JeremisData.tell(player, "§cYou can only remove your own listings.");
            return;
        }
        JeremisData.LISTINGS.remove(listing);
        state.storage.merge(listing.itemId(), listing.count(), Integer::sum);
        JeremisData.tell(player, JeremisData.PREFIX + "Removed listing " + listing.shortId() + "; "
                + listing.count() + "x " + listing.itemId() + " went back to your storage.");
    }

    private static Listing find(String id) {
        if (id == null) return null;
        String key = id.trim();
        for (Listing l : JeremisData.LISTINGS) if (l.shortId().equalsIgnoreCase(key)) return l;
        return null;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }
}
