// Stand-in for Jeremis Tensura's NPC-sponsor scenario (Jeremis Tensura): the scenario an NPC constellation gives, kept as the JeremisNpcScenario compound in the player's persisted data.
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;
import com.jz.jeremistensura.scenario.Scenario;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class NpcScenarioLogic {
    public static final String ROOT = "PlayerPersisted";
    public static final String KEY = "JeremisNpcScenario";
    /** Ticks to wait after a scenario ends before requesting another. */
    public static final long SCENARIO_COOLDOWN = 1200;
    /** Favor lost when an accepted scenario is given up or runs out of time. */
    public static final int FAIL_FAVOR = 25;

    private NpcScenarioLogic() {}

    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(ROOT, 10)) data.put(ROOT, new CompoundTag());
        return data.getCompound(ROOT);
    }

    /** The current NPC scenario (after dropping it if its deadline passed), or null. */
    public static CompoundTag current(ServerPlayer player) {
        CompoundTag root = root(player);
        if (!root.contains(KEY, 10)) return null;
        CompoundTag scen = root.getCompound(KEY);
        long deadline = scen.getLong("deadline");
        if ("ACTIVE".equals(scen.getString("status")) && deadline > 0 && JeremisData.now(player) >= deadline) {
            PlayerState state = JeremisData.of(player);
            state.favor = Math.max(0, state.favor - FAIL_FAVOR);
            state.scenarioCdUntil = JeremisData.now(player) + SCENARIO_COOLDOWN;
            set(player, null);
            JeremisData.tell(player, "§c[Constellation] Time ran out: " + scen.getString("title") + " failed. -" + FAIL_FAVOR + " favor");
            return null;
        }
        return scen;
    }

    /** Stores scen as the current NPC scenario (null removes it). */
    public static void set(ServerPlayer player, CompoundTag scen) {
        CompoundTag data = player.getPersistentData();
        CompoundTag root = root(player);
        if (scen == null) {
            CompoundTag copy = new CompoundTag();
            for (String key : root.getAllKeys()) if (!key.equals(KEY)) copy.put(key, root.get(key));
            root = copy;
        } else {
            root.put(KEY, scen);
        }
        data.put(ROOT, root);
    }

    /** A new offered scenario from the sponsor: defeat some of target, harder by difficulty. */
    public static CompoundTag create(PlayerState state, NpcConstellation sponsor, Scenario.Difficulty difficulty, String target) {
        int n = ++state.npcScenarioCount;
        int amount, favor;
        long timeLimit;
        switch (difficulty) {
            case MYTHICAL -> { amount = 8; favor = 220; timeLimit = 6000; }
            case NARRATIVE -> { amount = 5; favor = 100; timeLimit = 12000; }
            default -> { amount = 3; favor = 40; timeLimit = 0; }
        }
        String diff = JeremisData.pretty(difficulty.name());
        CompoundTag t = new CompoundTag();
        t.putString("title", diff + " Scenario #" + n + ": Hunt of the " + JeremisData.pretty(target));
        t.putString("difficulty", diff);
        t.putString("sponsor", sponsor.displayName());
        t.putString("status", "OFFERED");
        t.putString("target", target);
        t.putString("objective", "Defeat " + amount + " " + JeremisData.pretty(target));
        t.putInt("progress", 0);
        t.putInt("amount", amount);
        t.putInt("favorReward", favor);
        t.putDouble("epReward", favor);
        t.putLong("timeLimit", timeLimit);
        t.putLong("deadline", 0L);
        return t;
    }

    /** Counts a kill toward the active NPC scenario; completes it at the goal. */
    public static void onKill(ServerPlayer player, String entityTypeId) {
        CompoundTag scen = current(player);
        if (scen == null || !"ACTIVE".equals(scen.getString("status")) || !entityTypeId.equals(scen.getString("target"))) return;
        int progress = scen.getInt("progress") + 1;
        scen.putInt("progress", progress);
        if (progress < scen.getInt("amount")) {
            set(player, scen);
            JeremisData.tell(player, JeremisData.PREFIX + scen.getString("title") + ": " + progress + "/" + scen.getInt("amount"));
            return;
        }
        PlayerState state = JeremisData.of(player);
        state.favor += scen.getInt("favorReward");
        state.rewardedEp += scen.getDouble("epReward");
        state.npcCompleted++;
        state.scenarioCdUntil = JeremisData.now(player) + SCENARIO_COOLDOWN;
        set(player, null);
        JeremisData.tell(player, JeremisData.PREFIX + "§aCleared: " + scen.getString("title") + "§f. +"
                + scen.getInt("favorReward") + " favor, +" + (int) scen.getDouble("epReward") + " EP");
    }
}
