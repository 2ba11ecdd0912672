package com.ralvatro.quest;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A quest template from the quest config. JSON-friendly public fields;
 * runtime {@link Quest} instances are spawned from these via {@link #instantiate()}.
 *
 * Example:
 *   { "type":"EXPLORE", "title":"The Crystal Cave", "description":"...",
 *     "target":"ralvatro:crystal_cave", "required":1,
 *     "rewardCommand":"currency add @s 150" }
 */
public class QuestDef {

    /** Stable unique id — used to de-dupe active quests. */
    public String id = "";
    public String type = "KILL";            // QuestType name: KILL, GATHER, SKILL, EXPLORE
    public String title = "";
    public String description = "";
    /** Entity/item/skill id, e.g. minecraft:zombie or tensuramod:tempest_blade. */
    public String target = "";
    public int required = 1;
    /** Legacy reward command; only a "currency add" amount is read from it. */
    public String rewardCommand = "";
    /** Coin reward. Preferred over rewardCommand. */
    public int coinReward = 0;
    /** Optional how-to-complete hint. */
    public String guide = "";

    /** Resolved reward: explicit coinReward, else parsed from a legacy "currency add <target> <amt>" command. */
    public int effectiveCoins() {
        // Only a positive coinReward wins; 0 or below falls back to rewardCommand.
        if (coinReward > 0) return coinReward;
        if (rewardCommand != null) {
            // Example: "currency add @s 150" yields 150. Only the first match is used.
            Matcher m = Pattern.compile("currency add \\S+ (\\d+)").matcher(rewardCommand);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        return 0;
    }

    public QuestType questType() {
        // An unrecognised type name becomes KILL instead of failing.
        try { return QuestType.valueOf(type); }
        catch (IllegalArgumentException ex) { return QuestType.KILL; }
    }

    /** Namespace of the target this quest depends on ("tensuramod" from tensuramod:thing, "minecraft" if there is no namespace). */
    public String targetNamespace() {
        int idx = target.indexOf(':');
        // "tensuramod:tempest_blade" gives "tensuramod"; "zombie" gives "minecraft".
        return idx < 0 ? "minecraft" : target.substring(0, idx);
    }

    /** Build a runtime quest from this template. */
    public Quest instantiate() {
        // Every instance gets a new random UUID; required is raised to at least 1.
        Quest q = new Quest(
            UUID.randomUUID(),
            questType(),
            title,
            description,
            target,
            Math.max(1, required)
        );
        q.setDefId(id);
        q.setGuide(guide == null ? "" : guide);
        q.setCoinReward(effectiveCoins());
        return q;
    }
}
