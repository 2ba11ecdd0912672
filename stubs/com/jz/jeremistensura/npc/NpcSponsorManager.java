// Stand-in for NpcSponsorManager (Jeremis Tensura): NPC constellation sponsorship: offers, favor, cooldowns, the NPC scenario (kept as the JeremisNpcScenario compound in the player's persisted data) and favor requests; replies go to chat.
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;
import com.jz.jeremistensura.scenario.Scenario;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class NpcSponsorManager {
    /** Ticks to wait after declining a scenario, and between favor requests. */
    private static final long SCENARIO_COOLDOWN = 1200, REQUEST_COOLDOWN = 600;
    private static final String P = JeremisData.PREFIX;

    private NpcSponsorManager() {}

    public static boolean hasSponsor(ServerPlayer player) { return JeremisData.of(player).npcSponsor != null; }

    public static Optional<NpcConstellation> sponsor(ServerPlayer player) {
        return Optional.ofNullable(JeremisData.of(player).npcSponsor);
    }

    public static int favor(ServerPlayer player) { return JeremisData.of(player).favor; }

    public static int completedScenarios(ServerPlayer player) { return JeremisData.of(player).npcCompleted; }

    public static long scenarioCooldownTicks(ServerPlayer player) {
        return Math.max(0L, JeremisData.of(player).scenarioCdUntil - JeremisData.now(player));
    }

    public static long requestCooldownTicks(ServerPlayer player) {
        return Math.max(0L, JeremisData.of(player).requestCdUntil - JeremisData.now(player));
    }

    /** Suggests the ids of the player's pending offers. */
    public static CompletableFuture<Suggestions> suggestPending(ServerPlayer player, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(JeremisData.of(player).pendingOffers.stream().map(Enum::name).toArray(String[]::new), builder);
    }

    // ---- NPC scenario ----

    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains("PlayerPersisted", 10)) data.put("PlayerPersisted", new CompoundTag());
        return data.getCompound("PlayerPersisted");
    }

    /** The current NPC scenario, or null. */
    private static CompoundTag scenario(ServerPlayer player) {
        CompoundTag root = root(player);
        return root.contains("JeremisNpcScenario", 10) ? root.getCompound("JeremisNpcScenario") : null;
    }

    public static void viewScenario(ServerPlayer player) {
        CompoundTag scen = scenario(player);
        if (scen == null) {
            JeremisData.tell(player, P + "You have no Constellation scenario.");
            return;
        }
        JeremisData.tell(player, P + "§e" + scen.getString("title"));
        JeremisData.tell(player, "§7From: §f" + scen.getString("sponsor") + " §7| Difficulty: §f" + scen.getString("difficulty")
                + " §7| Status: §f" + scen.getString("status"));
        JeremisData.tell(player, "§7Objective: §f" + scen.getString("objective"));
    }

    public static void acceptScenario(ServerPlayer player) {
        CompoundTag scen = scenario(player);
        if (scen == null || !"OFFERED".equals(scen.getString("status"))) {
            JeremisData.tell(player, "§cYou have no offered Constellation scenario.");
            return;
        }
        scen.putString("status", "ACTIVE");
        JeremisData.tell(player, P + "Accepted: " + scen.getString("title") + " — " + scen.getString("objective"));
    }

    /** Drops the current scenario; the sponsor offers the next one after a cooldown. */
    public static void declineScenario(ServerPlayer player) {
        CompoundTag scen = scenario(player);
        if (scen == null) {
            JeremisData.tell(player, "§cYou have no Constellation scenario to decline.");
            return;
        }
        root(player).remove("JeremisNpcScenario");
        JeremisData.of(player).scenarioCdUntil = JeremisData.now(player) + SCENARIO_COOLDOWN;
        JeremisData.tell(player, P + "You declined " + scen.getString("title") + ".");
    }

    /** Asks the sponsor for a scenario of a difficulty (Historical, Narrative, Mythical; Auto = Historical). */
    public static void requestScenario(ServerPlayer player, String difficulty) {
        requestScenario(player, difficulty, "minecraft:zombie");
    }

    public static void requestScenario(ServerPlayer player, String difficulty, String target) {
        PlayerState state = JeremisData.of(player);
        String key = difficulty == null || difficulty.isBlank() || difficulty.trim().equalsIgnoreCase("auto")
                ? "HISTORICAL" : difficulty.trim().toUpperCase(Locale.ROOT);
        if (state.npcSponsor == null) {
            JeremisData.tell(player, "§cYou have no Constellation sponsor.");
        } else if (scenario(player) != null) {
            JeremisData.tell(player, "§cFinish or decline your current scenario first.");
        } else if (scenarioCooldownTicks(player) > 0) {
            JeremisData.tell(player, "§cYour sponsor has no new scenario yet; wait " + (scenarioCooldownTicks(player) + 19) / 20 + "s.");
        } else if (java.util.Arrays.stream(Scenario.Difficulty.values()).noneMatch(d -> d.name().equals(key))) {
            JeremisData.tell(player, "§cUnknown difficulty: " + difficulty + " (Historical, Narrative, Mythical or Auto)");
        } else {
            String diff = JeremisData.pretty(key), creature = JeremisData.pretty(target.trim());
            CompoundTag t = new CompoundTag();
            t.putString("title", diff + " Scenario: Hunt of the " + creature);
            t.putString("difficulty", diff);
            t.putString("sponsor", state.npcSponsor.displayName());
            t.putString("status", "OFFERED");
            t.putString("objective", "Defeat 3 " + creature);
            root(player).put("JeremisNpcScenario", t);
            JeremisData.tell(player, P + state.npcSponsor.displayName() + " offers: §e" + t.getString("title"));
        }
    }

    // ---- offers ----

    public static void listOffers(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        JeremisData.tell(player, P + "Pending sponsorship offers (" + state.pendingOffers.size() + ")" + (state.pendingOffers.isEmpty() ? "." : ":"));
        for (NpcConstellation c : state.pendingOffers) {
            JeremisData.tell(player, "§7- §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ") id: §f" + c.name());
        }
    }

    public static void viewOffer(ServerPlayer player, String id) {
        NpcConstellation c = pending(player, id);
        if (c == null) return;
        JeremisData.tell(player, P + "Offer from §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ")");
        JeremisData.tell(player, "§7Starting gifts: §f" + String.join(", ", c.initialAbilities()));
        JeremisData.tell(player, "§7Later rewards: §f" + String.join(", ", c.laterRewards()));
    }

    /** The offering constellation becomes your sponsor. */
    public static void acceptOffer(ServerPlayer player, String id) {
        NpcConstellation c = pending(player, id);
        if (c == null) return;
        PlayerState state = JeremisData.of(player);
        state.pendingOffers.remove(c);
        state.npcSponsor = c;
        JeremisData.tell(player, P + "§e" + c.displayName() + "§f is now your sponsor.");
    }

    public static void declineOffer(ServerPlayer player, String id) {
        NpcConstellation c = pending(player, id);
        if (c == null) return;
        JeremisData.of(player).pendingOffers.remove(c);
        JeremisData.tell(player, P + "You declined the offer of " + c.displayName() + ".");
    }

    public static void status(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        NpcConstellation c = state.npcSponsor;
        if (c == null) {
            JeremisData.tell(player, P + "You have no Constellation sponsor. Pending offers: " + state.pendingOffers.size());
            return;
        }
        JeremisData.tell(player, P + "Sponsor: §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ")");
        JeremisData.tell(player, "§7Favor: §f" + state.favor + " §7| Scenarios cleared: §f" + state.npcCompleted);
        JeremisData.tell(player, "§7Scenario cooldown: §f" + (scenarioCooldownTicks(player) + 19) / 20 + "s §7| Request cooldown: §f"
                + (requestCooldownTicks(player) + 19) / 20 + "s");
    }

    // ---- favors ----

    /** Spends favor on a boon: Message (free), Gift 100, Secondary Ability 300, Intervention 300 (needs 750), Stigma 500; Status tells the favor. */
    public static void requestFavor(ServerPlayer player, String kind) {
        PlayerState state = JeremisData.of(player);
        String key = kind == null ? "" : kind.trim().toLowerCase(Locale.ROOT);
        int cost = switch (key) {
            case "status", "message" -> 0;
            case "gift" -> 100;
            case "secondary ability", "intervention" -> 300;
            case "stigma" -> 500;
            default -> -1;
        };
        int needs = key.equals("intervention") ? 750 : cost;
        if (state.npcSponsor == null) {
            JeremisData.tell(player, "§cYou have no Constellation sponsor.");
        } else if (cost < 0) {
            JeremisData.tell(player, "§cUnknown favor: " + kind + " (Status, Message, Gift, Secondary Ability, Intervention or Stigma)");
        } else if (key.equals("status")) {
            JeremisData.tell(player, P + state.npcSponsor.displayName() + " regards you with " + state.favor + " favor.");
        } else if (requestCooldownTicks(player) > 0) {
            JeremisData.tell(player, "§cYour sponsor is not listening yet; wait " + (requestCooldownTicks(player) + 19) / 20 + "s.");
        } else if (state.favor < needs) {
            JeremisData.tell(player, "§cThat needs " + needs + " favor (you have " + state.favor + ").");
        } else {
            state.favor -= cost;
            state.requestCdUntil = JeremisData.now(player) + REQUEST_COOLDOWN;
            JeremisData.tell(player, P + state.npcSponsor.displayName() + " grants your request: " + kind.trim() + ".");
        }
    }

    /** The pending offer named by id; tells the player when there is none. */
    private static NpcConstellation pending(ServerPlayer player, String id) {
        Optional<NpcConstellation> c = NpcConstellation.byIdOrName(id);
        if (c.isPresent() && JeremisData.of(player).pendingOffers.contains(c.get())) return c.get();
        JeremisData.tell(player, "§cUnknown offer: " + id);
        return null;
    }
}
