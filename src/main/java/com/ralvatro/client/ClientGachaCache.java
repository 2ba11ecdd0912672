/*
 * Keeps the client's gacha pools and one roll-result listener in static fields. setPools() stores
 * the given list reference and bumps version, so screens can compare versions to notice new pools.
 * deliverRollResult() forwards each packet to the listener set last.
 */
package com.ralvatro.client;

import com.ralvatro.gacha.GachaPool;
import com.ralvatro.network.GachaRollResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Client-side gacha pools plus a listener that receives roll result packets. */
public class ClientGachaCache {
    private static List<GachaPool> pools = new ArrayList<>();
    private static int version = 0;
    /**
     * Only one listener is held: setting another replaces it, and with null, results are dropped.
     */
    private static Consumer<GachaRollResultPacket> rollResultListener = null;

    public static void setPools(List<GachaPool> newPools) {
        pools = newPools;
        version++;
    }

    public static List<GachaPool> getPools() {
        return pools;
    }

    public static int getVersion() {
        return version;
    }

    public static void setRollResultListener(Consumer<GachaRollResultPacket> listener) {
        rollResultListener = listener;
    }

    public static void deliverRollResult(GachaRollResultPacket pkt) {
        if (rollResultListener != null) {
            rollResultListener.accept(pkt);
        }
    }
}
