package com.ralvatro.quest;

import com.ralvatro.config.ModConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.neoforged.fml.ModList;

/**
 * Picks new quests from the config-driven {@link QuestDef} template pool.
 */
public class QuestGenerator {

    private static final Random RANDOM = new Random();

    /**
     * Pick a random quest that isn't already on the player's book. Only offers
     * quests whose tracked target belongs to vanilla ("minecraft:...") or a mod
     * that's actually loaded.
     *
     * @param activeDefIds definition ids already in play (so we don't duplicate)
     * @return a fresh quest instance, or null if no eligible templates remain
     */
    public static Quest pickNew(Set<String> activeDefIds) {
        List<QuestDef> candidates = new ArrayList<>();
        for (QuestDef d : ModConfigs.quests().quests) {
            // Blank ids are skipped because they could never be de-duped or found again by
            // defById.
            if (d.id == null || d.id.isBlank()) continue;
            if (activeDefIds.contains(d.id)) continue;
            String ns = d.targetNamespace();
            // Other namespaces are offered only when that mod is loaded.
            if (ns.equals("minecraft") || ModList.get().isLoaded(ns)) candidates.add(d);
        }
        if (candidates.isEmpty()) return null;
        // Uniform choice among the eligible templates.
        return candidates.get(RANDOM.nextInt(candidates.size())).instantiate();
    }

    /** Look up the config definition backing a quest (by its def id). */
    public static QuestDef defById(String defId) {
        if (defId == null || defId.isBlank()) return null;
        for (QuestDef d : ModConfigs.quests().quests) {
            // If ids repeat, the first match wins.
            if (defId.equals(d.id)) return d;
        }
        return null;
    }
}
