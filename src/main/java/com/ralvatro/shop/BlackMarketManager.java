package com.ralvatro.shop;

import com.ralvatro.config.ModConfigs;
import com.ralvatro.meta.MetaSavedData;
import com.ralvatro.network.ShopSyncPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Black Market: a small, periodically-rotating set of limited-stock goodies
 * drawn from a separate config pool and listed under a "Black Market" category.
 * Offers are buy-only. State lives in {@link MetaSavedData} (it rotates server-wide).
 */
public final class BlackMarketManager {

    public static final String CATEGORY = "Black Market";

    private BlackMarketManager() {}

    private static long now() {
        // Wall-clock seconds, so rotation follows real time rather than game ticks or uptime.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Roll a fresh set of black-market offers when the current window expires.
     * Only does work once per rotation.
     */
    public static void tick(MinecraftServer server) {
        ModConfigs.ShopConfig cfg = ModConfigs.shop();
        if (cfg.blackMarket == null || cfg.blackMarket.isEmpty()) return;

        MetaSavedData data = MetaSavedData.get(server.overworld());
        // Cheap early exit; a new roll happens only once the stored expiry has passed.
        if (data.getBlackMarketExpiry() > now()) return; // still same window

        // Shuffle a copy of the pool and take the first N as this window's offers.
        List<ShopEntry> pool = new ArrayList<>(cfg.blackMarket);
        Collections.shuffle(pool);
        LinkedHashMap<UUID, Integer> offers = new LinkedHashMap<>();
        // Clamped to 1..pool size, e.g. a count of 5 with 3 pool entries gives 3 offers.
        int n = Math.min(Math.max(1, cfg.blackMarketCount), pool.size());
        for (int i = 0; i < n; i++) {
            // Every offer starts with at least one unit of stock.
            offers.put(pool.get(i).getId(), Math.max(1, cfg.blackMarketStock));
        }
        // E.g. 6 hours puts the expiry 21600 seconds from now; 0 or below counts as 1 hour.
        long expiry = now() + Math.max(1, cfg.blackMarketRotateHours) * 3600L;
        data.setBlackMarket(offers, expiry);

        // Clients get the new list before the chat announcement goes out.
        syncAll(server);

        server.getPlayerList().broadcastSystemMessage(
            Component.literal("§5§l[Black Market] §dShady new stock has arrived... §7(Shop → Black Market)"),
            false
        );
    }

    /**
     * Resolve a live black-market offer by id, returning a copy stamped with the
     * Black Market category and the remaining rotating stock (pay = 0, buy-only).
     * Returns null if the id isn't a current offer.
     */
    public static ShopEntry offerById(MinecraftServer server, UUID id) {
        MetaSavedData data = MetaSavedData.get(server.overworld());
        Integer stock = data.getBlackMarket().get(id);
        // The id is not in the current rotation.
        if (stock == null) return null;

        ModConfigs.ShopConfig cfg = ModConfigs.shop();
        // An offer whose entry has left the config pool resolves to null.
        if (cfg.blackMarket == null) return null;
        for (ShopEntry def : cfg.blackMarket) {
            if (def.getId().equals(id)) {
                // Copy, so the category, pay and stock changes leave the config entry untouched.
                ShopEntry copy = def.copy();
                copy.setCategory(CATEGORY);
                // sellPay 0 makes ShopManager refuse to sell it.
                copy.setSellPay(0);     // buy-only
                copy.setStock(stock);   // remaining this window
                return copy;
            }
        }
        return null;
    }

    /** All current black-market offers (resolved), for syncing to clients. */
    public static List<ShopEntry> currentOffers(MinecraftServer server) {
        List<ShopEntry> out = new ArrayList<>();
        MetaSavedData data = MetaSavedData.get(server.overworld());
        // Offers whose config entry is gone are skipped.
        for (UUID id : data.getBlackMarket().keySet()) {
            ShopEntry e = offerById(server, id);
            if (e != null) out.add(e);
        }
        return out;
    }

    /** The full shop list a client should see: regular entries + current black-market offers. */
    public static List<ShopEntry> fullShopList(MinecraftServer server) {
        // Regular listings come first, then the black-market offers.
        List<ShopEntry> all = new ArrayList<>(ModConfigs.shop().entries);
        all.addAll(currentOffers(server));
        return all;
    }

    /** Push the combined shop list (config + live black market) to every online player. */
    public static void syncAll(MinecraftServer server) {
        List<ShopEntry> all = fullShopList(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, new ShopSyncPacket(all));
        }
    }
}
