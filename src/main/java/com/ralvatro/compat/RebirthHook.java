package com.ralvatro.compat;

import com.ralvatro.RalvaTro;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Optional soft-integration with Tensura ReRebirth (trrebirth).
 * If that mod is loaded, completed quests also pay a Rebirth-scaled bonus on
 * top of the normal coin reward. Resolved via reflection so the dependency
 * stays optional.
 */
public final class RebirthHook {

    private static Method bonusMethod;
    private static boolean resolved = false;

    private RebirthHook() {}

    public static void init() { resolve(); }

    private static synchronized void resolve() {
        if (resolved) return;
        // The flag is set before the lookup, so an absent mod or a failed lookup is never retried
        // and later calls return 0.
        resolved = true;
        if (!ModList.get().isLoaded("trrebirth")) {
            RalvaTro.LOGGER.info("Tensura ReRebirth not installed - quest coin rebirth bonus inactive");
            return;
        }
        try {
            bonusMethod = Class.forName("com.trrebirth.prestige.PrestigeManager")
                    .getMethod("questCoinBonus", ServerPlayer.class, long.class);
            RalvaTro.LOGGER.info("Tensura ReRebirth detected - quest coin rebirth bonus active");
        } catch (Throwable t) {
            RalvaTro.LOGGER.error("Failed to hook the Tensura ReRebirth quest coin bonus", t);
        }
    }

    /** Bonus coins on a quest worth base, from Rebirth prestige. 0 if Rebirth absent. */
    public static long questCoinBonus(ServerPlayer player, long base) {
        // Resolves lazily when called before init().
        if (!resolved) resolve();
        if (bonusMethod == null) return 0;
        try {
            // The cast unboxes the reflective result. A wrong return type or an exception from the
            // target lands in the catch and pays no bonus.
            return (long) bonusMethod.invoke(null, player, base);
        } catch (Throwable t) {
            RalvaTro.LOGGER.error("Rebirth quest bonus call failed", t);
            return 0;
        }
    }
}
