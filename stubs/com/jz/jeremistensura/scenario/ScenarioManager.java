// Stand-in for ScenarioManager (Jeremis Tensura): lists a player's scenarios, describes them, and accepts/declines them by short id.
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class ScenarioManager {
    private ScenarioManager() {}

    public static Iterable<Scenario> scenarios(ServerPlayer player) {
        return List.copyOf(JeremisData.of(player).scenarios);
    }

    public static String objectiveDescription(Scenario s) {
        return "Defeat " + (int) s.amount + " " + JeremisData.pretty(s.target) + " (" + (int) s.progress + "/" + (int) s.amount + ")";
    }

    public static String rewardDescription(Scenario s) {
        return "+" + (int) s.rewardEp + " EP, +2 probability, +5 faith";
    }

    public static String penaltyDescription(Scenario s) {
        return "-" + (int) s.penaltyFaith + " faith, -1 probability";
    }

    public static void accept(ServerPlayer player, String id) {
        PlayerState state = JeremisData.of(player);
        Scenario s = ScenarioLogic.find(state, id);
        if (s == null) {
            JeremisData.tell(player, "§cUnknown scenario: " + id);
        } else if (s.status != Scenario.Status.OFFERED) {
            JeremisData.tell(player, "§cScenario " + s.shortId() + " is " + s.status.name().toLowerCase() + ", not an offer.");
        } else {
            s.status = Scenario.Status.ACTIVE;
            JeremisData.tell(player, JeremisData.PREFIX + "Scenario " + s.shortId() + " accepted: " + objectiveDescription(s));
        }
    }

    /** Declines an offered scenario, or gives up (fails) an active one. */
    public static void decline(ServerPlayer player, String id) {
        PlayerState state = JeremisData.of(player);
        Scenario s = ScenarioLogic.find(state, id);
        if (s == null) {
            JeremisData.tell(player, "§cUnknown scenario: " + id);
        } else if (s.status == Scenario.Status.OFFERED) {
            s.status = Scenario.Status.DECLINED;
            JeremisData.tell(player, JeremisData.PREFIX + "Scenario " + s.shortId() + " declined.");
            ScenarioLogic.offerNext(state);
        } else if (s.status == Scenario.Status.ACTIVE) {
            ScenarioLogic.fail(player, state, s);
        } else {
            JeremisData.tell(player, "§cScenario " + s.shortId() + " is already " + s.status.name().toLowerCase() + ".");
        }
    }
}
