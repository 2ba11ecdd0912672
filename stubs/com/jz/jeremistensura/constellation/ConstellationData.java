// Stand-in for ConstellationData (Jeremis Tensura): reads a player's probability, faith, quest counts, EP, titles and incarnations; sets the shown title.
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ConstellationData {
    private ConstellationData() {}

    public static double probability(ServerPlayer player) { return JeremisData.of(player).probability; }

    public static double faith(ServerPlayer player) { return JeremisData.of(player).faith; }

    public static int completedQuests(ServerPlayer player) { return JeremisData.of(player).completedQuests; }

    public static int failedQuests(ServerPlayer player) { return JeremisData.of(player).failedQuests; }

    public static double rewardedEp(ServerPlayer player) { return JeremisData.of(player).rewardedEp; }

    public static Iterable<String> titles(ServerPlayer player) { return List.copyOf(JeremisData.of(player).titles); }

    public static Iterable<UUID> incarnations(ServerPlayer player) { return List.copyOf(JeremisData.of(player).incarnations); }

    /** Wears one of the player's titles. */
    public static void displayTitle(ServerPlayer player, String title) {
        PlayerState state = JeremisData.of(player);
        String wanted = title == null ? "" : title.trim();
        for (String owned : state.titles) {
            if (owned.equalsIgnoreCase(wanted)) {
                state.displayTitle = owned;
                JeremisData.tell(player, JeremisData.PREFIX + "You now wear the title §e" + owned + "§f.");
                return;
            }
        }
        JeremisData.tell(player, "§cYou don't have the title: " + wanted);
    }
}
