/*
 * Builds one NBT compound describing a player's constellation, NPC-sponsor, scenario, shop and
 * history state for the sponsor tablet, and carries out the numbered actions the tablet sends
 * back. Each action code maps onto a single call into the constellation, scenario, economy or
 * NPC-sponsor managers, or onto a prefixed server command. Offer ids are merged from a suggestion
 * provider and two persisted NBT entries. Scenario history is kept in a per-player file: both the
 * snapshot and the tick hook compare the live scenario with the last one seen and prepend an entry
 * when it was completed, failed or passed on.
 */
package com.ralvatro.sponsor;

import com.jz.jeremistensura.command.RegressorCommand;
import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.constellation.ObservationManager;
import com.jz.jeremistensura.constellation.SponsorEconomy;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.ralvatro.RalvaTro;
import com.ralvatro.meta.PlayerFileStore;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bridges the sponsor tablet UI to Jeremis Tensura's constellation + NPC-sponsor
 * systems via direct calls: builds a snapshot of the player's state and dispatches
 * tablet actions.
 */
public final class SponsorBridge {
    /**
     * Action codes passed to handleAction; what the two string arguments a and b mean depends on
     * the code, and several codes use neither.
     */
    public static final int ACT_SCENARIO_ACCEPT   = 0, ACT_SCENARIO_DECLINE= 1,
            ACT_SHOP_BUY         = 2, ACT_SHOP_WITHDRAW   = 3, ACT_SHOP_DEPOSIT    = 4,
            ACT_SHOP_ADD_LISTING = 5, ACT_SHOP_REMOVE     = 6, ACT_OBS_RETURN      = 7,
            ACT_TITLE_SET        = 8, ACT_COMMAND         = 9,
            ACT_NPC_SCEN_VIEW    = 10, ACT_NPC_SCEN_ACCEPT= 11,ACT_NPC_SCEN_DECLINE= 12,
            ACT_NPC_OFFERS       = 13, ACT_NPC_OFFER_VIEW = 14,ACT_NPC_OFFER_ACCEPT = 15,
            ACT_NPC_OFFER_DECLINE= 16, ACT_NPC_STATUS     = 17,ACT_NPC_REQ_SCEN    = 18,
            ACT_NPC_REQ_FAVOR    = 19;

    /**
     * Only static members; no instances are created.
     */
    private SponsorBridge() {}

    /**
     * Fills the tag in a fixed order inside one try, so a failure part-way leaves every field
     * written before it and still returns the tag with "available" true. Optional keys such as
     * npcSponsorName, npcScenario and scenarioHistory are absent rather than empty when there is
     * nothing to show.
     */
    public static CompoundTag snapshot(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("available", true);
        try {
            tag.putInt("grade", RegressorCommand.constellationGrade(player));
            tag.putBoolean("hasSponsor", RegressorCommand.permanentSponsorOf(player).isPresent());
            tag.putString("rank", safe(RegressorCommand.constellationGradeName(player)));
            tag.putBoolean("npcSponsor", NpcSponsorManager.hasSponsor(player));
            // The sponsor name and reward pool are written only when an NPC sponsor is present.
            NpcSponsorManager.sponsor(player).ifPresent(c -> {
                tag.putString("npcSponsorName", prettyEnum(c.name()));
                // The sponsor's gift pool — every ability they can grant
                // (starting + later tiers).
                LinkedHashSet<String> pool = new LinkedHashSet<>();
                // A failure while reading either list keeps whatever ids were already added; the
                // LinkedHashSet drops duplicates that appear in both lists and keeps first-seen
                // order.
                try {
                    pool.addAll(c.initialAbilities());
                    pool.addAll(c.laterRewards());
                } catch (Throwable ignored) {
                }
                ListTag rewards = new ListTag();
                // Null and blank ids are skipped so the tablet never receives empty reward
                // entries.
                for (String id : pool) if (id != null && !id.isBlank()) rewards.add(StringTag.valueOf(id));
                tag.put("sponsorRewards", rewards);
            });
            tag.putInt("favor", NpcSponsorManager.favor(player));
            tag.putInt("npcScenariosDone", NpcSponsorManager.completedScenarios(player));
            // Cooldowns are converted from ticks to whole seconds at Minecraft's 20 ticks per
            // second, truncating, and clamped at zero; for example 610 ticks becomes 30 and -40
            // becomes 0.
            tag.putLong("scenarioCd", Math.max(0L, NpcSponsorManager.scenarioCooldownTicks(player) / 20L));
            tag.putLong("requestCd", Math.max(0L, NpcSponsorManager.requestCooldownTicks(player) / 20L));

            CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
            LinkedHashSet<String> offerIds = new LinkedHashSet<>();
            try {
                // Pending offers are read through Jeremis' command suggestion API.
                Suggestions suggestions = NpcSponsorManager.suggestPending(player, new SuggestionsBuilder("", 0)).getNow(null);
                if (suggestions != null) for (Suggestion suggestion : suggestions.getList()) {
                    String id = suggestion.getText().replace("\"", "").trim();
                    if (!id.isBlank()) offerIds.add(id);
                }
            } catch (Throwable ignored) {
            }
            // Pending offers then the hand are merged after the suggestion ids into the same
            // ordered set, so an id found by more than one source produces one row.
            collectOfferIds(persisted.get("JeremisNpcSponsorPendingOffers"), offerIds);
            collectOfferIds(persisted.get("JeremisNpcSponsorHand"), offerIds);
            ListTag offers = new ListTag();
            for (String id : offerIds) offers.add(offerRow(id));
            tag.put("pendingOffers", offers);
            tag.putBoolean("hasRegressor", hasRegressor(player));
            // Learned magic plus common, extra, intrinsic, resistance and
            // nullification skills count as sponsorable.
            ListTag sponsorable = new ListTag();
            try {
                for (ManasSkillInstance inst : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                    ManasSkill skill = inst.getSkill();
                    boolean ok;
                    // Magic always qualifies; a Skill qualifies only for the five listed types,
                    // compared ignoring case; anything else is excluded.
                    if (skill instanceof Magic) ok = true;
                    else if (skill instanceof Skill tes) {
                        String t = tes.getType().name();
                        ok = t.equalsIgnoreCase("COMMON") || t.equalsIgnoreCase("EXTRA")
                                || t.equalsIgnoreCase("INTRINSIC") || t.equalsIgnoreCase("RESISTANCE")
                                || t.equalsIgnoreCase("NULLIFICATION");
                    } else ok = false;
                    // Entries are the skill's id string, in learned-skill order.
                    if (ok) sponsorable.add(StringTag.valueOf(inst.getSkillId().toString()));
                }
            } catch (Throwable ignored) {
            }
            tag.put("sponsorableAbilities", sponsorable);
            // Copy of the live NPC scenario NBT for the tablet's report.
            CompoundTag scen = persisted.contains("JeremisNpcScenario", Tag.TAG_COMPOUND)
                    ? persisted.getCompound("JeremisNpcScenario").copy() : new CompoundTag();
            // The copy means the tablet tag does not share the compound stored in persistent data.
            if (!scen.isEmpty()) tag.put("npcScenario", scen);
            // Per-player scenario history file: completions and failures/passes,
            // persisted so it survives a rejoin (capped at the 30 latest entries).
            if (tag.getBoolean("npcSponsor")) recordScenarioHistory(player, NpcSponsorManager.completedScenarios(player), scen);
            // The history file is read after recordScenarioHistory has run, so an entry added
            // during this call already appears in this snapshot.
            PlayerFileStore.PlayerFile pf =
                    PlayerFileStore.get(player.getServer(), player.getUUID());
            // No scenarioHistory key is written when the list is null or empty.
            if (pf.scenarioHistory != null && !pf.scenarioHistory.isEmpty()) {
                ListTag hist = new ListTag();
                for (String line : pf.scenarioHistory) hist.add(StringTag.valueOf(line));
                tag.put("scenarioHistory", hist);
            }

            tag.putString("unlockedRank", safe(RegressorCommand.unlockedConstellationGradeName(player)));
            tag.putString("sponsor", safe(RegressorCommand.sponsorDisplay(player)));
            tag.putInt("maxIncarnations", RegressorCommand.maximumIncarnations(player));
            tag.putDouble("probability", ConstellationData.probability(player));
            tag.putDouble("faith", ConstellationData.faith(player));
            tag.putInt("completedQuests", ConstellationData.completedQuests(player));
            tag.putInt("failedQuests", ConstellationData.failedQuests(player));
            tag.putDouble("rewardedEp", ConstellationData.rewardedEp(player));
            tag.putBoolean("observing", ObservationManager.isActive(player));
            ListTag titles = new ListTag();
            for (String t : ConstellationData.titles(player)) titles.add(StringTag.valueOf(t));
            tag.put("titles", titles);
            ListTag incarnations = new ListTag();
            for (UUID id : ConstellationData.incarnations(player)) {
                CompoundTag e = new CompoundTag();
                // Each incarnation row pairs its UUID with the display name resolved for it.
                e.putUUID("id", id); e.putString("name", RegressorCommand.displaySponsorFor(player, id));
                incarnations.add(e);
            }
            tag.put("incarnations", incarnations);
            ListTag scenarios = new ListTag();
            for (Scenario s : ScenarioManager.scenarios(player)) {
                CompoundTag e = new CompoundTag();
                e.putString("id", safe(s.shortId()));
                e.putString("sponsor", safe(s.sponsorSnapshot));
                // Null status or difficulty is sent as "?" instead of failing on name().
                e.putString("status", s.status == null ? "?" : s.status.name());
                e.putString("difficulty", s.difficulty == null ? "?" : s.difficulty.name());
                e.putString("objective", safe(ScenarioManager.objectiveDescription(s)));
                e.putString("reward", safe(ScenarioManager.rewardDescription(s)));
                e.putString("penalty", safe(ScenarioManager.penaltyDescription(s)));
                e.putDouble("progress", s.progress); e.putDouble("amount", s.amount);
                scenarios.add(e);
            }
            tag.put("scenarios", scenarios);
            ListTag listings = new ListTag();
            for (SponsorEconomy.Listing listing : SponsorEconomy.listings(player)) {
                CompoundTag e = new CompoundTag();
                e.putString("id", listing.shortId()); e.putString("item", listing.itemId());
                e.putInt("count", listing.count()); e.putDouble("price", listing.price());
                listings.add(e);
            }
            tag.put("listings", listings);
            ListTag storage = new ListTag();
            for (SponsorEconomy.StoredItem item : SponsorEconomy.storage(player)) {
                CompoundTag e = new CompoundTag();
                e.putString("item", item.id()); e.putInt("count", item.count());
                storage.add(e);
            }
            tag.put("storage", storage);
        } catch (Throwable t) {
            RalvaTro.LOGGER.error("Sponsor snapshot failed", t);
        }
        return tag;
    }

    /**
     * Unknown action codes match no case and do nothing. Any exception is logged with the action
     * code and reported to the player as a short failure message.
     */
    public static void handleAction(ServerPlayer player, int action, String a, String b) {
        try {
            switch (action) {
                case ACT_SCENARIO_ACCEPT -> ScenarioManager.accept(player, a);
                case ACT_SCENARIO_DECLINE -> ScenarioManager.decline(player, a);
                case ACT_SHOP_BUY -> SponsorEconomy.buy(player, a);
                case ACT_SHOP_WITHDRAW -> SponsorEconomy.withdraw(player, a, parseCount(b));
                case ACT_SHOP_DEPOSIT -> SponsorEconomy.deposit(player, a, parseCount(b));
                // Only b is used here, as the price; a is ignored for this action.
                case ACT_SHOP_ADD_LISTING -> SponsorEconomy.addListing(player, parsePrice(b));
                case ACT_SHOP_REMOVE -> SponsorEconomy.removeListing(player, a);
                case ACT_OBS_RETURN -> ObservationManager.returnNow(player);
                case ACT_TITLE_SET -> ConstellationData.displayTitle(player, a);
                case ACT_COMMAND -> {
                    // The tablet's text is appended to the jeremistensura root and run from the
                    // player's own command source, so the player's permissions govern it.
                    String command = "jeremistensura " + a;
                    player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
                }
                case ACT_NPC_SCEN_VIEW -> NpcSponsorManager.viewScenario(player);
                case ACT_NPC_SCEN_ACCEPT -> NpcSponsorManager.acceptScenario(player);
                case ACT_NPC_SCEN_DECLINE -> NpcSponsorManager.declineScenario(player);
                case ACT_NPC_OFFERS -> NpcSponsorManager.listOffers(player);
                case ACT_NPC_OFFER_VIEW -> NpcSponsorManager.viewOffer(player, a);
                case ACT_NPC_OFFER_ACCEPT -> NpcSponsorManager.acceptOffer(player, a);
                case ACT_NPC_OFFER_DECLINE -> NpcSponsorManager.declineOffer(player, a);
                case ACT_NPC_STATUS -> NpcSponsorManager.status(player);
                case ACT_NPC_REQ_SCEN -> {
                    // A non-blank b selects the two-argument request; otherwise the one-argument
                    // form is called.
                    if (b != null && !b.isBlank()) NpcSponsorManager.requestScenario(player, a, b);
                    else NpcSponsorManager.requestScenario(player, a);
                }
                case ACT_NPC_REQ_FAVOR -> NpcSponsorManager.requestFavor(player, a);
            }
        } catch (Throwable t) {
            RalvaTro.LOGGER.error("Sponsor action {} failed", action, t);
            player.sendSystemMessage(Component.literal("§c[Sponsor] That action failed — see server log."));
        }
    }

    /**
     * Any parse failure, including null or non-numeric input, yields 1, and parsed values below 1
     * are raised to 1; "5" gives 5, "0" or "-3" give 1.
     */
    private static int parseCount(String value) {
        try { return Math.max(1, Integer.parseInt(value.trim())); } catch (Exception e) { return 1; }
    }

    /**
     * Unparseable input gives 0 and negative prices are raised to 0; "-2.5" gives 0, "12.5" stays
     * 12.5.
     */
    private static double parsePrice(String value) {
        try { return Math.max(0, Double.parseDouble(value.trim())); } catch (Exception e) { return 0; }
    }

    /**
     * Maps null to "" because putString is never given a null here.
     */
    private static String safe(String value) { return value == null ? "" : value; }

    /**
     * Accepts three storage shapes: a list of strings or of compounds with an "id", a compound
     * whose keys are the ids, or one semicolon-separated string. A null or other tag type adds
     * nothing.
     */
    private static void collectOfferIds(Tag offersTag, Set<String> out) {
        if (offersTag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                String value = list.getString(i);
                // A blank list entry that is a compound falls back to its "id" value.
                if (value.isBlank() && list.get(i) instanceof CompoundTag compound) value = compound.getString("id");
                if (!value.isBlank()) out.add(value);
            }
        } else if (offersTag instanceof CompoundTag compound) {
            out.addAll(compound.getAllKeys());
        } else if (offersTag instanceof StringTag string) {
            // "a; b;;c" yields a, b and c; empty segments are skipped and each kept one is
            // trimmed.
            for (String value : string.getAsString().split(";")) if (!value.isBlank()) out.add(value.trim());
        }
    }

    /**
     * The row always has id and a prettified name; grade, abilities and later are added only when
     * the id resolves to a constellation, with ability lists joined by semicolons.
     */
    private static CompoundTag offerRow(String id) {
        CompoundTag row = new CompoundTag();
        row.putString("id", id);
        row.putString("name", prettyEnum(id));
        // Grade and reward lists of the offering constellation, when it resolves.
        try {
            // Lookup errors are swallowed, so an unresolved or failing id still yields a basic
            // row.
            NpcConstellation.byIdOrName(id).ifPresent(c -> {
                row.putString("grade", prettyEnum(c.grade().name()));
                row.putString("abilities", String.join(";", c.initialAbilities()));
                row.putString("later", String.join(";", c.laterRewards()));
            });
        } catch (Throwable ignored) {
        }
        return row;
    }

    /** While an NPC sponsor is bound, keeps the persisted scenario history
     *  in step with scenario progress. */
    public static void tickScenarioHistory(ServerPlayer player) {
        // Does nothing without an NPC sponsor, and any error is ignored. The live scenario
        // compound is passed without copying; recordScenarioHistory only reads it.
        try {
            if (!NpcSponsorManager.hasSponsor(player)) return;
            CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
            CompoundTag scen = persisted.contains("JeremisNpcScenario", Tag.TAG_COMPOUND)
                    ? persisted.getCompound("JeremisNpcScenario") : new CompoundTag();
            recordScenarioHistory(player, NpcSponsorManager.completedScenarios(player), scen);
        } catch (Throwable ignored) {
        }
    }

    /** Tracks the live scenario between calls and prepends completed / failed /
     *  passed-on scenarios to the player's persisted history. */
    private static void recordScenarioHistory(ServerPlayer player, int done, CompoundTag cur) {
        // Compares the current completed count and scenario title with the values stored on the
        // previous call. Nothing is written while lastScenDone is negative; the call simply stores
        // the current state.
        var pf = PlayerFileStore.get(player.getServer(), player.getUUID());
        if (pf.scenarioHistory == null) pf.scenarioHistory = new ArrayList<>();
        String title = cur.getString("title");
        boolean dirty = false;
        // Entry text names the previous scenario, since that is the one that ended; a missing
        // title reads as "Unknown scenario" and the difficulty suffix is omitted when none was
        // stored.
        String prevTitle = (pf.lastScenTitle != null && !pf.lastScenTitle.isEmpty()) ? pf.lastScenTitle : "Unknown scenario";
        String diff = (pf.lastScenDiff != null && !pf.lastScenDiff.isEmpty()) ? " §7(" + pf.lastScenDiff + ")" : "";
        // The date is the server's current local date as month-day, e.g. "07-14".
        String date = " §8" + LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"));
        // A higher count wins over a title change: with lastScenDone 2 and done 3 a Completed
        // entry is added even if the title also changed.
        if (pf.lastScenDone >= 0 && done > pf.lastScenDone) {
            pf.scenarioHistory.add(0, "§a✔ Completed §f" + prevTitle + diff + date); dirty = true;
        } else if (pf.lastScenDone >= 0 && pf.lastScenTitle != null && !pf.lastScenTitle.isEmpty()
                && !title.equals(pf.lastScenTitle)) {
            // Scenario changed without a completion: passed on if it had no
            // deadline, otherwise failed.
            pf.scenarioHistory.add(0, (pf.lastScenDeadline <= 0 ? "§7✖ Passed on §f" : "§c✖ Failed §f")
                    + prevTitle + diff + date); dirty = true;
        }
        while (pf.scenarioHistory.size() > 30) pf.scenarioHistory.remove(pf.scenarioHistory.size() - 1);
        // Tracking fields are updated on every call, but the file is saved only when an entry was
        // added.
        pf.lastScenDone = done; pf.lastScenTitle = title == null ? "" : title;
        // Difficulty and deadline of the current scenario are stored so the next recorded entry
        // can use them; a missing deadline reads as 0, which later counts as passed on.
        pf.lastScenDiff = cur.getString("difficulty"); pf.lastScenDeadline = cur.getLong("deadline");
        if (dirty) PlayerFileStore.save(player.getUUID());
    }

    /**
     * True when any learned skill is in the jeremis_tensura namespace with "regressor" anywhere in
     * its path; a lookup error gives false.
     */
    private static boolean hasRegressor(ServerPlayer player) {
        try {
            for (ManasSkillInstance inst : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                var id = inst.getSkillId();
                if (id.getNamespace().equals("jeremis_tensura") && id.getPath().contains("regressor")) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Lowercases, splits on underscores, capitalises each non-empty part and joins with spaces:
     * "FIRST__SECOND" becomes "First Second".
     */
    private static String prettyEnum(String value) {
        StringBuilder out = new StringBuilder();
        for (String part : value.toLowerCase().split("_")) if (!part.isEmpty()) out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
        return out.toString().trim();
    }
}
