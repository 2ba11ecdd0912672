/*
 * Keeps the client's shop entries and one casino-update listener in static fields. setEntries()
 * stores the given list reference and bumps version so screens can notice new entries.
 * deliverCasinoUpdate() forwards each packet to the listener set last.
 */
package com.ralvatro.client;

import com.ralvatro.network.CasinoUpdatePacket;
import com.ralvatro.shop.ShopEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Client-side shop entries plus a listener that receives casino update packets. */
public class ClientShopCache {
    private static List<ShopEntry> entries = new ArrayList<>();
    private static int version = 0;
    /**
     * Only one listener is held: setting another replaces it, and with null, updates are dropped.
     */
    private static Consumer<CasinoUpdatePacket> casinoUpdateListener = null;

    public static void setEntries(List<ShopEntry> newEntries) {
        entries = newEntries;
        version++;
    }

    public static List<ShopEntry> getEntries() {
        return entries;
    }

    public static int getVersion() {
        return version;
    }

    public static void setCasinoUpdateListener(Consumer<CasinoUpdatePacket> listener) {
        casinoUpdateListener = listener;
    }

    public static void deliverCasinoUpdate(CasinoUpdatePacket pkt) {
        if (casinoUpdateListener != null) {
            casinoUpdateListener.accept(pkt);
        }
    }
}
