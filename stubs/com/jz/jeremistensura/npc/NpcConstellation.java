// Stand-in for NpcConstellation (Jeremis Tensura): the fixed set of NPC constellations that offer sponsorship, with their grade and the abilities they give.
package com.jz.jeremistensura.npc;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum NpcConstellation {
    VERDANT_WITNESS(Grade.HISTORICAL, List.of("tensura:magic_sense"),
            List.of("tensura:analytic", "tensura:thought_acceleration"), "minecraft:spider",
            "The leaves remember every step you take."),
    GALE_WANDERER(Grade.HISTORICAL, List.of("tensura:wind_blade"),
            List.of("tensura:electric_discharge", "tensura:heat_resistance"), "minecraft:creeper",
            "Keep moving; the wind favours the restless."),
    AZURE_TIDEKEEPER(Grade.NARRATIVE, List.of("tensura:water_blade"),
            List.of("tensura:steel_membrane", "tensura:frost_lance"), "minecraft:zombie",
            "Patience wears down any stone."),
    EMBER_WARLORD(Grade.MYTHICAL, List.of("tensura:fire_breath"),
            List.of("tensura:black_lightning", "tensura:ultraspeed_regeneration"), "minecraft:skeleton",
            "Burn brighter, or be forgotten.");

    public enum Grade { HISTORICAL, NARRATIVE, MYTHICAL }

    private final Grade grade;
    private final List<String> initialAbilities;
    private final List<String> laterRewards;
    private final String favouriteTarget;
    private final String saying;

    NpcConstellation(Grade grade, List<String> initialAbilities, List<String> laterRewards, String favouriteTarget, String saying) {
        this.grade = grade;
        this.initialAbilities = initialAbilities;
        this.laterRewards = laterRewards;
        this.favouriteTarget = favouriteTarget;
        this.saying = saying;
    }

    public Grade grade() { return grade; }

    public List<String> initialAbilities() { return initialAbilities; }

    public List<String> laterRewards() { return laterRewards; }

    /** Entity type id its scenarios ask you to defeat. */
    public String favouriteTarget() { return favouriteTarget; }

    public String saying() { return saying; }

    /** "AZURE_TIDEKEEPER" -> "Azure Tidekeeper". */
    public String displayName() {
        StringBuilder out = new StringBuilder();
        for (String word : name().toLowerCase(Locale.ROOT).split("_")) {
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Matches the constant name or the display name, ignoring case, quotes, spaces/dashes vs underscores. */
    public static Optional<NpcConstellation> byIdOrName(String text) {
        if (text == null) return Optional.empty();
        String key = text.replace("\"", "").trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        for (NpcConstellation c : values()) if (c.name().equals(key)) return Optional.of(c);
        return Optional.empty();
    }
}
