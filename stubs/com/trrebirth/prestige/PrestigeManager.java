// Stand-in for PrestigeManager (Tensura ReRebirth): the quest coin bonus, a tenth of the coins passed in, rounded down.
package com.trrebirth.prestige;

import net.minecraft.server.level.ServerPlayer;

public final class PrestigeManager {
    private PrestigeManager() {}

    public static long questCoinBonus(ServerPlayer player, long coins) {
        return Math.floorDiv(coins, 10L);
    }
}
