// Stand-in for Jeremis Tensura's scenario rules (Jeremis Tensura): offering, kill progress, completion and failure of constellation scenarios.
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;
import com.jz.jeremistensura.npc.NpcConstellation;

import net.minecraft.server.level.ServerPlayer;

public final class ScenarioLogic {
    private static final String[] TARGETS = {"minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:creeper"};
    private static final int KEEP = 10;

    private ScenarioLogic() {}

    /** Who a new scenario is credited to: the player sponsor, else the NPC sponsor, else the constellations at large. */
    public static String sponsorName(PlayerState state) {
        PlayerState sponsor = JeremisData.get(state.sponsor);
        if (sponsor != null) return sponsor.alias();
        if (state.npcSponsor != null) return state.npcSponsor.displayName();
        return "The Constellations";
    }

    /** Offers the player's next scenario; each one asks a little more and pays a little more. */
    public static Scenario offerNext(PlayerState state) {
        int n = ++state.scenarioCount;
        int grade = state.unlockedGrade();
        Scenario.Difficulty difficulty = grade >= 3 ? Scenario.Difficulty.MYTHICAL
                : grade >= 2 ? Scenario.Difficulty.NARRATIVE : Scenario.Difficulty.HISTORICAL;
        String target = TARGETS[(n - 1) % TARGETS.length];
        int amount = Math.min(10, 1 + n);
        Scenario scenario = new Scenario(sponsorName(state), difficulty, target, amount, 40 + 20 * n, 5 + n);
        state.scenarios.add(scenario);
        while (state.scenarios.size() > KEEP) state.scenarios.remove(0);
        return scenario;
    }

    public static Scenario find(PlayerState state, String id) {
        if (id == null) return null;
        String key = id.replace("\"", "").trim();
        for (Scenario s : state.scenarios) if (s.shortId().equalsIgnoreCase(key)) return s;
        return null;
    }

    /** Counts a kill of entityTypeId toward the player's active scenarios. */
    public static void onKill(ServerPlayer player, String entityTypeId) {
        PlayerState state = JeremisData.of(player);
        for (Scenario s : java.util.List.copyOf(state.scenarios)) {
            if (s.status != Scenario.Status.ACTIVE || !entityTypeId.equals(s.target)) continue;
            s.progress += 1;
            if (s.progress >= s.amount) complete(player, state, s);
            else JeremisData.tell(player, JeremisData.PREFIX + "Scenario " + s.shortId() + ": "
                    + (int) s.progress + "/" + (int) s.amount);
        }
    }

    private static void complete(ServerPlayer player, PlayerState state, Scenario s) {
        int gradeBefore = state.unlockedGrade();
        s.status = Scenario.Status.COMPLETED;
        state.completedQuests++;
        state.rewardedEp += s.rewardEp;
        state.probability += 2;
        state.faith += 5;
        JeremisData.tell(player, JeremisData.PREFIX + "§aScenario " + s.shortId() + " cleared! §f+"
                + (int) s.rewardEp + " EP");
        if (state.titles.add("Scenario Clearer")) JeremisData.tell(player, JeremisData.PREFIX + "New title: §eScenario Clearer");
        if (state.unlockedGrade() > gradeBefore) JeremisData.tell(player, JeremisData.PREFIX + "Rank up: §e"
                + JeremisData.GRADE_NAMES[state.unlockedGrade()]);
        if (state.npcSponsor == null && state.pendingOffers.isEmpty()) {
            NpcConstellation[] all = NpcConstellation.values();
            NpcConstellation next = all[(state.completedQuests + Math.floorMod(state.id.hashCode(), all.length)) % all.length];
            state.pendingOffers.add(next);
            JeremisData.tell(player, JeremisData.PREFIX + "Your deeds caught the eye of §e" + next.displayName() + "§f.");
        }
        offerNext(state);
    }

    /** Gives up an active scenario: it fails and costs faith. */
    public static void fail(ServerPlayer player, PlayerState state, Scenario s) {
        s.status = Scenario.Status.FAILED;
        state.failedQuests++;
        state.faith = Math.max(0, state.faith - s.penaltyFaith);
        state.probability = Math.max(0, state.probability - 1);
        JeremisData.tell(player, JeremisData.PREFIX + "§cScenario " + s.shortId() + " failed. §f-" + (int) s.penaltyFaith + " faith");
        offerNext(state);
    }
}
