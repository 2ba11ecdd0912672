// Stand-in for Jeremis Tensura's player data (Jeremis Tensura): per-player constellation state kept in memory by UUID, plus the shared sponsor market.
package com.jz.jeremistensura.data;

import com.jz.jeremistensura.constellation.SponsorEconomy;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioLogic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class JeremisData {
    public static final String PREFIX = "§5[Constellation] §f";
    public static final String[] GRADE_NAMES = {"Unranked", "Historical", "Narrative", "Mythical"};

    public static final class PlayerState {
        public final UUID id;
        public String name = "";
        /** Rank the player chose to show; -1 shows the highest unlocked one. */
        public int displayedGrade = -1;
        /** The player who sponsors this one (a permanent sponsor), or null. */
        public UUID sponsor;
        /** The alias this player uses when sponsoring others ("" = their name). */
        public String sponsorAlias = "";
        public double probability = 10.0;
        public double faith = 0.0;
        public double rewardedEp = 0.0;
        public int completedQuests;
        public int failedQuests;
        public final Set<String> titles = new LinkedHashSet<>();
        public String displayTitle = "";
        public final Set<UUID> incarnations = new LinkedHashSet<>();
        /** The incarnation being observed, or null. */
        public UUID observing;
        public final List<Scenario> scenarios = new ArrayList<>();
        public int scenarioCount;
        public NpcConstellation npcSponsor;
        public int favor;
        public int npcCompleted;
        public int npcScenarioCount;
        public long scenarioCdUntil;
        public long requestCdUntil;
        public final Set<NpcConstellation> pendingOffers = new LinkedHashSet<>();
        public final Map<String, Integer> storage = new LinkedHashMap<>();
        /** A sponsorship contract offered to this player: who offers, and which ability. */
        public UUID contractFrom;
        public String contractAbility;

        PlayerState(UUID id) { this.id = id; }

        public int unlockedGrade() { return Math.min(GRADE_NAMES.length - 1, completedQuests / 2); }

        public int grade() {
            int unlocked = unlockedGrade();
            return displayedGrade >= 0 && displayedGrade <= unlocked ? displayedGrade : unlocked;
        }

        /** How this player appears to those they sponsor. */
        public String alias() { return sponsorAlias.isEmpty() ? name : sponsorAlias; }
    }

    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    /** Every open listing of the sponsor market, oldest first. */
    public static final List<SponsorEconomy.Listing> LISTINGS = new ArrayList<>();

    private JeremisData() {}

    /** The player's state; a new player starts with one sponsorship offer and one scenario. */
    public static PlayerState of(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            state = new PlayerState(player.getUUID());
            state.name = player.getGameProfile().getName();
            STATES.put(state.id, state);
            state.titles.add("Incarnation");
            state.displayTitle = "Incarnation";
            NpcConstellation[] all = NpcConstellation.values();
            state.pendingOffers.add(all[Math.floorMod(state.id.hashCode(), all.length)]);
            ScenarioLogic.offerNext(state);
        }
        state.name = player.getGameProfile().getName();
        return state;
    }

    /** The state of a player seen before, or null. */
    public static PlayerState get(UUID id) {
        return id == null ? null : STATES.get(id);
    }

    /** Forgets everything (the server stopped). */
    public static void clear() {
        STATES.clear();
        LISTINGS.clear();
    }

    public static long now(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        return server == null ? 0L : server.getTickCount();
    }

    public static void tell(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    /** The online player with this UUID, or null. */
    public static ServerPlayer online(ServerPlayer anyone, UUID id) {
        MinecraftServer server = anyone.getServer();
        return server == null || id == null ? null : server.getPlayerList().getPlayer(id);
    }

    /** A player's name as last seen, or a short id when never seen. */
    public static String nameOf(ServerPlayer viewer, UUID id) {
        if (id == null) return "";
        ServerPlayer player = online(viewer, id);
        if (player != null) return player.getGameProfile().getName();
        PlayerState state = STATES.get(id);
        return state != null && !state.name.isEmpty() ? state.name : id.toString().substring(0, 8);
    }

    /** "minecraft:zombie" -> "Zombie", "HISTORICAL" -> "Historical". */
    public static String pretty(String id) {
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder out = new StringBuilder();
        for (String word : path.toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Makes sure the player's storage/listing ids use one form ("ns:path"). */
    public static String normalizeItemId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }
}
