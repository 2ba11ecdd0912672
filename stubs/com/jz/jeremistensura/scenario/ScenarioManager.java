// Stand-in for ScenarioManager (Jeremis Tensura): lists a player's scenarios, describes them, and accepts/declines them by short id.
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.data.JeremisData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class ScenarioManager {
    private ScenarioManager() {}

    public static Iterable<Scenario> scenarios(ServerPlayer player) {
        return List.copyOf(JeremisData.of(player).scenarios);
    }

    public static String objectiveDescription(Scenario s) {
        return "Defeat " + (int) s.amount + " " + JeremisData.pretty(s.target);
    }

    public static String rewardDescription(Scenario s) {
        return "+" + (int) s.rewardEp + " EP";
    }

    public static String penaltyDescription(Scenario s) {
        return "-" + (int) s.penaltyFaith + " faith";
    }

    /** An offered scenario becomes active. */
    public static void accept(ServerPlayer player, String id) {
        Scenario s = find(player, id);
        if (s == null || s.status != Scenario.Status.OFFERED) {
            JeremisData.tell(player, "§cNo offered scenario: " + id);
            return;
        }
        s.status = Scenario.Status.ACTIVE;
        JeremisData.tell(player, JeremisData.PREFIX + "Scenario " + s.shortId() + " accepted: " + objectiveDescription(s));
    }

    /** An offered or active scenario is declined. */
    public static void decline(ServerPlayer player, String id) {
        Scenario s = find(player, id);
        if (s == null || s.status == Scenario.Status.DECLINED) {
            JeremisData.tell(player, "§cNo open scenario: " + id);
            return;
        }
        s.status = Scenario.Status.DECLINED;
        JeremisData.tell(player, JeremisData.PREFIX + "Scenario " + s.shortId() + " declined.");
    }

    private static Scenario find(ServerPlayer player, String id) {
        for (Scenario s : JeremisData.of(player).scenarios) if (s.shortId().equalsIgnoreCase(String.valueOf(id).trim())) return s;
        return null;
    }
}
