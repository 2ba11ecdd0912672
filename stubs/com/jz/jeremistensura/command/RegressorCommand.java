// Stand-in for RegressorCommand (Jeremis Tensura): reads a player's constellation rank, their player sponsor and how many incarnations they may sponsor.
package com.jz.jeremistensura.command;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class RegressorCommand {
    private RegressorCommand() {}

    /** The rank shown (0 = Unranked). */
    public static int constellationGrade(ServerPlayer player) { return JeremisData.of(player).grade(); }

    /** The player who sponsors this player, if any. */
    public static Optional<UUID> permanentSponsorOf(ServerPlayer player) {
        return Optional.ofNullable(JeremisData.of(player).sponsor);
    }

    public static String constellationGradeName(ServerPlayer player) {
        return JeremisData.GRADE_NAMES[JeremisData.of(player).grade()];
    }

    public static String unlockedConstellationGradeName(ServerPlayer player) {
        return JeremisData.GRADE_NAMES[JeremisData.of(player).unlockedGrade];
    }

    /** The player sponsor's alias (or name), or "None". */
    public static String sponsorDisplay(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        if (state.sponsor == null) return "None";
        PlayerState sponsor = JeremisData.get(state.sponsor);
        return sponsor != null ? sponsor.alias() : JeremisData.nameOf(player, state.sponsor);
    }

    /** One more incarnation per unlocked rank. */
    public static int maximumIncarnations(ServerPlayer player) { return 1 + JeremisData.of(player).unlockedGrade; }

    /** How the incarnation with this UUID is shown to its sponsor (its name). */
    public static String displaySponsorFor(ServerPlayer player, UUID incarnation) {
        return JeremisData.nameOf(player, incarnation);
    }
}
