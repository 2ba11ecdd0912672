// Stand-in for NpcConstellation (Jeremis Tensura): the NPC constellation that offers sponsorship, with its grade and the abilities it gives.
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.data.JeremisData;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum NpcConstellation {
    VERDANT_WITNESS(Grade.HISTORICAL, List.of("tensura:magic_sense"), List.of("tensura:analytic", "tensura:thought_acceleration"));

    public enum Grade { HISTORICAL }

    private final Grade grade;
    private final List<String> initialAbilities;
    private final List<String> laterRewards;

    NpcConstellation(Grade grade, List<String> initialAbilities, List<String> laterRewards) {
        this.grade = grade;
        this.initialAbilities = initialAbilities;
        this.laterRewards = laterRewards;
    }

    public Grade grade() { return grade; }

    public List<String> initialAbilities() { return initialAbilities; }

    public List<String> laterRewards() { return laterRewards; }

    /** "VERDANT_WITNESS" -> "Verdant Witness". */
    public String displayName() { return JeremisData.pretty(name()); }

    /** Matches the constant name or the display name, ignoring case, quotes, spaces/dashes vs underscores. */
    public static Optional<NpcConstellation> byIdOrName(String text) {
        if (text == null) return Optional.empty();
        String key = text.replace("\"", "").trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        for (NpcConstellation c : values()) if (c.name().equals(key)) return Optional.of(c);
        return Optional.empty();
    }
}
