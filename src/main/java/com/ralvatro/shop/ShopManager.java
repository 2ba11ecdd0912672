package com.ralvatro.shop;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.MetaSavedData;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Server-side transaction logic shared by the shop packets. */
public class ShopManager {

    /**
     * Scans only the static config entries.
     */
    public static ShopEntry entryById(UUID entryId) {
        for (ShopEntry e : ModConfigs.shop().entries) {
            if (e.getId().equals(entryId)) return e;
        }
        return null;
    }

    /**
     * Buy or sell {@code bundles} bundles of a listing. Items move in and out of
     * the player's inventory; coins are taken from or added to the player's
     * balance via {@link CurrencyManager}.
     */
    public static void transact(ServerPlayer player, UUID entryId, boolean buy, int bundles) {
        ShopEntry entry = entryById(entryId);
        boolean black = false;
        if (entry == null) {
            // Not a static listing — maybe a live black-market offer (rotating stock).
            entry = BlackMarketManager.offerById(player.getServer(), entryId);
            black = entry != null;
        }
        if (entry == null) {
            player.sendSystemMessage(Component.literal("§c[Shop] That listing no longer exists."));
            return;
        }
        // Clamped to 1..64, e.g. 0 becomes 1 and 200 becomes 64.
        bundles = Math.max(1, Math.min(bundles, 64));

        if (black) {
            if (!buy) {
                player.sendSystemMessage(Component.literal("§5[Black Market] We don't buy. We only sell."));
                return;
            }
            // This stock is a snapshot; the decrement that counts happens after payment.
            if (entry.getStock() <= 0) {
                player.sendSystemMessage(Component.literal("§5[Black Market] Sold out — wait for the next rotation."));
                return;
            }
            // E.g. 10 requested with 3 left buys 3.
            bundles = Math.min(bundles, entry.getStock());
        }

        Item item = entry.resolveItem();
        if (item == Items.AIR) {
            player.sendSystemMessage(Component.literal("§c[Shop] This listing is misconfigured."));
            return;
        }
        String itemName = entry.displayStack().getHoverName().getString();
        String coin = CurrencyManager.SYMBOL;

        if (buy) {
            if (entry.getBuyCost() <= 0) {
                player.sendSystemMessage(Component.literal("§c[Shop] This item can't be bought."));
                return;
            }
            // Computed as long so buyCost times up to 64 bundles cannot overflow int.
            long cost = (long) entry.getBuyCost() * bundles;
            // Coins come out of the currency balance (not a physical currency item).
            if (!CurrencyManager.tryTake(player, cost)) {
                player.sendSystemMessage(Component.literal("§c[Shop] You need " + coin + " " + cost + "."));
                return;
            }
            // Black Market buys decrement shared stock so two players
            // can't both buy the last unit. If stock ran out, refund the coins.
            if (black && !MetaSavedData.get(player.getServer().overworld())
                    .takeBlackMarketStock(entryId, bundles)) {
                CurrencyManager.add(player, cost);
                player.sendSystemMessage(Component.literal("§5[Black Market] Someone got there first..."));
                // Resync so the buyer's client shows the real remaining stock.
                BlackMarketManager.syncAll(player.getServer());
                return;
            }
            // Items are given only after payment and stock both succeed.
            giveItems(player, item, entry.getCount() * bundles);
            player.sendSystemMessage(Component.literal((black ? "§5[Black Market] " : "§a[Shop] ")
                    + "§aBought " + (entry.getCount() * bundles) + "x " + itemName
                    + " §7for " + coin + " " + cost + "."));
            if (black) BlackMarketManager.syncAll(player.getServer()); // broadcast new stock
        } else {
            if (entry.getSellPay() <= 0) {
                player.sendSystemMessage(Component.literal("§c[Shop] This item can't be sold."));
                return;
            }
            int wanted = entry.getCount() * bundles;
            // Items are removed before paying, and removeItems takes nothing when the player is
            // short.
            if (!removeItems(player, item, wanted)) {
                player.sendSystemMessage(Component.literal("§c[Shop] You need " + wanted + "x " + itemName + " to sell."));
                return;
            }
            long pay = (long) entry.getSellPay() * bundles;
            CurrencyManager.add(player, pay);
            player.sendSystemMessage(Component.literal("§a[Shop] Sold " + wanted + "x " + itemName
                    + " §7for " + coin + " " + pay + "."));
        }
    }

    /** Remove exactly {@code amount} of {@code item} from the player's inventory; removes nothing and returns false if short. */
    public static boolean removeItems(ServerPlayer player, Item item, int amount) {
        Inventory inv = player.getInventory();
        // Counting pass first, so a short inventory is left untouched.
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) total += s.getCount();
        }
        if (total < amount) return false;

        int remaining = amount;
        // Takes from slots in inventory order until the amount is met.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                remaining -= take;
            }
        }
        inv.setChanged();
        return true;
    }

    /** Give {@code amount} of {@code item}, splitting into stacks and dropping overflow at the player. */
    public static void giveItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        // An amount of 0 or below gives nothing.
        while (remaining > 0) {
            // Splits by the item's default max stack size, e.g. 130 of a 64-stack item gives 64,
            // 64, 2.
            int stack = Math.min(remaining, item.getDefaultMaxStackSize());
            ItemStack gift = new ItemStack(item, stack);
            // Whatever the inventory cannot hold is dropped at the player.
            if (!player.getInventory().add(gift)) player.drop(gift, false);
            remaining -= stack;
        }
    }
}
