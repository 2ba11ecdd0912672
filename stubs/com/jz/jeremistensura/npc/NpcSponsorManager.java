// Stand-in for NpcSponsorManager (Jeremis Tensura): NPC constellation sponsorship: offers, favor, cooldowns, the NPC scenario and favor requests; replies go to chat.
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;
import com.jz.jeremistensura.scenario.Scenario;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class NpcSponsorManager {
    /** Ticks to wait between favor requests. */
    public static final long REQUEST_COOLDOWN = 600;
    private static final String P = JeremisData.PREFIX;

    private NpcSponsorManager() {}

    public static boolean hasSponsor(ServerPlayer player) { return JeremisData.of(player).npcSponsor != null; }

    public static Optional<NpcConstellation> sponsor(ServerPlayer player) {
        return Optional.ofNullable(JeremisData.of(player).npcSponsor);
    }

    public static int favor(ServerPlayer player) {
        NpcScenarioLogic.current(player);
        return JeremisData.of(player).favor;
    }

    public static int completedScenarios(ServerPlayer player) { return JeremisData.of(player).npcCompleted; }

    public static long scenarioCooldownTicks(ServerPlayer player) {
        NpcScenarioLogic.current(player);
        return Math.max(0L, JeremisData.of(player).scenarioCdUntil - JeremisData.now(player));
    }

    public static long requestCooldownTicks(ServerPlayer player) {
        return Math.max(0L, JeremisData.of(player).requestCdUntil - JeremisData.now(player));
    }

    /** Suggests the ids of the player's pending offers. */
    public static CompletableFuture<Suggestions> suggestPending(ServerPlayer player, SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        for (NpcConstellation c : JeremisData.of(player).pendingOffers) ids.add(c.name());
        return SharedSuggestionProvider.suggest(ids.toArray(new String[0]), builder);
    }

    // ---- NPC scenario ----

    public static void viewScenario(ServerPlayer player) {
        CompoundTag scen = NpcScenarioLogic.current(player);
        if (scen == null) {
            JeremisData.tell(player, P + "You have no Constellation scenario.");
            return;
        }
        JeremisData.tell(player, P + "§e" + scen.getString("title"));
        JeremisData.tell(player, "§7From: §f" + scen.getString("sponsor") + " §7| Difficulty: §f" + scen.getString("difficulty")
                + " §7| Status: §f" + scen.getString("status"));
        JeremisData.tell(player, "§7Objective: §f" + scen.getString("objective") + " (" + scen.getInt("progress") + "/" + scen.getInt("amount") + ")");
        JeremisData.tell(player, "§7Reward: §f+" + scen.getInt("favorReward") + " favor, +" + (int) scen.getDouble("epReward") + " EP");
        long deadline = scen.getLong("deadline");
        if (deadline > 0) JeremisData.tell(player, "§7Time left: §f" + Math.max(0, (deadline - JeremisData.now(player)) / 20) + "s");
        else if (scen.getLong("timeLimit") > 0) JeremisData.tell(player, "§7Time limit once accepted: §f" + scen.getLong("timeLimit") / 20 + "s");
    }

    public static void acceptScenario(ServerPlayer player) {
        CompoundTag scen = NpcScenarioLogic.current(player);
        if (scen == null) {
            JeremisData.tell(player, "§cYou have no Constellation scenario to accept.");
        } else if (!"OFFERED".equals(scen.getString("status"))) {
            JeremisData.tell(player, "§cYou already accepted: " + scen.getString("title"));
        } else {
            scen.putString("status", "ACTIVE");
            long limit = scen.getLong("timeLimit");
            if (limit > 0) scen.putLong("deadline", JeremisData.now(player) + limit);
            NpcScenarioLogic.set(player, scen);
            JeremisData.tell(player, P + "Accepted: " + scen.getString("title") + " — " + scen.getString("objective"));
        }
    }

    /** Turns down the offered scenario, or gives up the accepted one (costs favor). */
    public static void declineScenario(ServerPlayer player) {
        CompoundTag scen = NpcScenarioLogic.current(player);
        if (scen == null) {
            JeremisData.tell(player, "§cYou have no Constellation scenario to decline.");
            return;
        }
        PlayerState state = JeremisData.of(player);
        NpcScenarioLogic.set(player, null);
        state.scenarioCdUntil = JeremisData.now(player) + NpcScenarioLogic.SCENARIO_COOLDOWN;
        if ("ACTIVE".equals(scen.getString("status"))) {
            state.favor = Math.max(0, state.favor - NpcScenarioLogic.FAIL_FAVOR);
            JeremisData.tell(player, P + "§cYou gave up " + scen.getString("title") + ". -" + NpcScenarioLogic.FAIL_FAVOR + " favor");
        } else {
            JeremisData.tell(player, P + "You passed on " + scen.getString("title") + ".");
        }
    }

    /** Asks the sponsor for a scenario of a difficulty (Historical, Narrative, Mythical or Auto); target optionally names the creature. */
    public static void requestScenario(ServerPlayer player, String difficulty) {
        requestScenario(player, difficulty, null);
    }

    public static void requestScenario(ServerPlayer player, String difficulty, String target) {
        PlayerState state = JeremisData.of(player);
        if (state.npcSponsor == null) {
            JeremisData.tell(player, "§cYou have no Constellation sponsor.");
            return;
        }
        if (NpcScenarioLogic.current(player) != null) {
            JeremisData.tell(player, "§cFinish or decline your current scenario first.");
            return;
        }
        long cd = scenarioCooldownTicks(player);
        if (cd > 0) {
            JeremisData.tell(player, "§cYour sponsor has no new scenario yet; wait " + (cd + 19) / 20 + "s.");
            return;
        }
        String key = difficulty == null ? "" : difficulty.trim().toUpperCase(Locale.ROOT);
        Scenario.Difficulty d;
        switch (key) {
            case "HISTORICAL" -> d = Scenario.Difficulty.HISTORICAL;
            case "NARRATIVE" -> d = Scenario.Difficulty.NARRATIVE;
            case "MYTHICAL" -> d = Scenario.Difficulty.MYTHICAL;
            case "AUTO", "" -> d = state.favor < 150 ? Scenario.Difficulty.HISTORICAL
                    : state.favor < 500 ? Scenario.Difficulty.NARRATIVE : Scenario.Difficulty.MYTHICAL;
            default -> {
                JeremisData.tell(player, "§cUnknown difficulty: " + difficulty + " (Historical, Narrative, Mythical or Auto)");
                return;
            }
        }
        String creature = state.npcSponsor.favouriteTarget();
        if (target != null && !target.isBlank()) {
            ResourceLocation rl = ResourceLocation.tryParse(target.trim().toLowerCase(Locale.ROOT));
            if (rl == null || BuiltInRegistries.ENTITY_TYPE.get(rl) == null) {
                JeremisData.tell(player, "§cUnknown creature: " + target);
                return;
            }
            creature = rl.toString();
        }
        CompoundTag scen = NpcScenarioLogic.create(state, state.npcSponsor, d, creature);
        NpcScenarioLogic.set(player, scen);
        JeremisData.tell(player, P + state.npcSponsor.displayName() + " offers: §e" + scen.getString("title"));
        JeremisData.tell(player, "§7Objective: §f" + scen.getString("objective"));
    }

    // ---- offers ----

    public static void listOffers(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        if (state.pendingOffers.isEmpty()) {
            JeremisData.tell(player, P + "No pending sponsorship offers.");
            return;
        }
        JeremisData.tell(player, P + "Pending sponsorship offers (" + state.pendingOffers.size() + "):");
        for (NpcConstellation c : state.pendingOffers) {
            JeremisData.tell(player, "§7- §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ") id: §f" + c.name());
        }
    }

    public static void viewOffer(ServerPlayer player, String id) {
        NpcConstellation c = pending(player, id);
        if (c == null) {
            JeremisData.tell(player, "§cUnknown offer: " + id);
            return;
        }
        JeremisData.tell(player, P + "Offer from §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ")");
        JeremisData.tell(player, "§7Starting gifts: §f" + abilityNames(c.initialAbilities()));
        JeremisData.tell(player, "§7Later rewards: §f" + abilityNames(c.laterRewards()));
        JeremisData.tell(player, "§7\"" + c.saying() + "\"");
    }

    /** Makes the offering constellation your sponsor: you learn its starting gifts and the other offers lapse. */
    public static void acceptOffer(ServerPlayer player, String id) {
        PlayerState state = JeremisData.of(player);
        NpcConstellation c = pending(player, id);
        if (c == null) {
            JeremisData.tell(player, "§cUnknown offer: " + id);
            return;
        }
        if (state.npcSponsor != null) {
            JeremisData.tell(player, "§cYou already have a Constellation sponsor: " + state.npcSponsor.displayName());
            return;
        }
        state.npcSponsor = c;
        state.favor = 0;
        state.pendingOffers.clear();
        state.titles.add("Chosen of " + c.displayName());
        JeremisData.tell(player, P + "§e" + c.displayName() + "§f is now your sponsor.");
        for (String ability : c.initialAbilities()) learn(player, ability);
    }

    public static void declineOffer(ServerPlayer player, String id) {
        PlayerState state = JeremisData.of(player);
        NpcConstellation c = pending(player, id);
        if (c == null) {
            JeremisData.tell(player, "§cUnknown offer: " + id);
            return;
        }
        state.pendingOffers.remove(c);
        JeremisData.tell(player, P + "You declined the offer of " + c.displayName() + ".");
    }

    public static void status(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        NpcScenarioLogic.current(player);
        if (state.npcSponsor == null) {
            JeremisData.tell(player, P + "You have no Constellation sponsor. Pending offers: " + state.pendingOffers.size());
            return;
        }
        NpcConstellation c = state.npcSponsor;
        JeremisData.tell(player, P + "Sponsor: §e" + c.displayName() + " §7(" + JeremisData.pretty(c.grade().name()) + ")");
        JeremisData.tell(player, "§7Favor: §f" + state.favor + " §7| Scenarios cleared: §f" + state.npcCompleted);
        JeremisData.tell(player, "§7Scenario cooldown: §f" + (scenarioCooldownTicks(player) + 19) / 20 + "s §7| Request cooldown: §f"
                + (requestCooldownTicks(player) + 19) / 20 + "s");
    }

    // ---- favors ----

    private enum Favor {
        STATUS(0, 0), MESSAGE(0, 0), GIFT(100, 0), SECONDARY_ABILITY(300, 0), INTERVENTION(300, 750), STIGMA(500, 0);

        final int cost;
        final int minimum;

        Favor(int cost, int minimum) {
            this.cost = cost;
            this.minimum = minimum;
        }
    }

    /** Spends favor on a boon: Status, Message, Gift, Secondary Ability, Intervention (750+ favor) or Stigma. */
    public static void requestFavor(ServerPlayer player, String kind) {
        PlayerState state = JeremisData.of(player);
        if (state.npcSponsor == null) {
            JeremisData.tell(player, "§cYou have no Constellation sponsor.");
            return;
        }
        String key = kind == null ? "" : kind.replaceAll("\\(.*\\)", "").trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        if (key.equals("SECONDARY")) key = "SECONDARY_ABILITY";
        Favor favor = null;
        for (Favor f : Favor.values()) if (f.name().equals(key)) favor = f;
        if (favor == null) {
            JeremisData.tell(player, "§cUnknown favor: " + kind + " (Status, Message, Gift, Secondary Ability, Intervention or Stigma)");
            return;
        }
        NpcConstellation c = state.npcSponsor;
        if (favor == Favor.STATUS) {
            JeremisData.tell(player, P + c.displayName() + " regards you with " + state.favor + " favor.");
            return;
        }
        long cd = requestCooldownTicks(player);
        if (cd > 0) {
            JeremisData.tell(player, "§cYour sponsor is not listening yet; wait " + (cd + 19) / 20 + "s.");
            return;
        }
        if (state.favor < Math.max(favor.cost, favor.minimum)) {
            JeremisData.tell(player, "§cThat needs " + Math.max(favor.cost, favor.minimum) + " favor (you have " + state.favor + ").");
            return;
        }
        switch (favor) {
            case MESSAGE -> JeremisData.tell(player, P + c.displayName() + ": §o\"" + c.saying() + "\"");
            case GIFT -> {
                state.rewardedEp += 100;
                JeremisData.tell(player, P + c.displayName() + " sends you a gift: +100 EP.");
            }
            case SECONDARY_ABILITY -> {
                String next = null;
                for (String id : c.laterRewards()) {
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    ManasSkill skill = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
                    if (skill != null && SkillAPI.getSkillsFrom(player).getSkill(rl).isEmpty()) {
                        next = id;
                        break;
                    }
                }
                if (next == null) {
                    JeremisData.tell(player, "§c" + c.displayName() + " has no ability left to give you.");
                    return;
                }
                JeremisData.tell(player, P + c.displayName() + " grants you a secondary ability.");
                learn(player, next);
            }
            case INTERVENTION -> {
                state.probability += 10;
                JeremisData.tell(player, P + c.displayName() + " intervenes on your behalf: +10 probability.");
            }
            case STIGMA -> {
                String title = "Stigma of " + c.displayName();
                if (!state.titles.add(title)) {
                    JeremisData.tell(player, "§cYou already bear the " + title + ".");
                    return;
                }
                JeremisData.tell(player, P + "You receive the §e" + title + "§f.");
            }
            default -> { }
        }
        state.favor -= favor.cost;
        state.requestCdUntil = JeremisData.now(player) + REQUEST_COOLDOWN;
    }

    // ---- helpers ----

    private static NpcConstellation pending(ServerPlayer player, String id) {
        Optional<NpcConstellation> c = NpcConstellation.byIdOrName(id);
        return c.isPresent() && JeremisData.of(player).pendingOffers.contains(c.get()) ? c.get() : null;
    }

    private static String abilityNames(List<String> ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            ManasSkill skill = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
            names.add(skill == null ? id : skill.getName().getString());
        }
        return names.isEmpty() ? "none" : String.join(", ", names);
    }

    private static void learn(ServerPlayer player, String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        ManasSkill skill = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
        if (skill != null) SkillAPI.getSkillsFrom(player).learnSkill(player, skill);
    }
}
