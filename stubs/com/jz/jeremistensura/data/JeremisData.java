// Stand-in for Jeremis Tensura's player data (Jeremis Tensura): per-player constellation state kept in memory by UUID, plus the shared sponsor market.
package com.jz.jeremistensura.data;

import com.jz.jeremistensura.constellation.SponsorEconomy;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.scenario.Scenario;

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

    /** Plain state; no command sets the grades, sponsor, incarnations or observing: tests set them directly. */
    public static final class PlayerState {
        public final UUID id;
        public String name = "";
        /** Index into GRADE_NAMES: the highest unlocked rank, which is also the one shown. */
        public int unlockedGrade;
        /** The player who sponsors this one (a permanent sponsor), or null. */
        public UUID sponsor;
        /** The alias this player uses when sponsoring others ("" = their name). */
        public String sponsorAlias = "";
        public double probability = 10.0;
        public double faith = 0.0;
        /** The EP the sponsor market is paid in; a new player starts with some. */
        public double rewardedEp = 100.0;
        public int completedQuests;
        public int failedQuests;
        public final Set<String> titles = new LinkedHashSet<>();
        public String displayTitle = "";
        public final Set<UUID> incarnations = new LinkedHashSet<>();
        /** The incarnation being observed, or null. */
        public UUID observing;
        public final List<Scenario> scenarios = new ArrayList<>();
        public NpcConstellation npcSponsor;
        public int favor;
        public int npcCompleted;
        public long scenarioCdUntil;
        public long requestCdUntil;
        public final Set<NpcConstellation> pendingOffers = new LinkedHashSet<>();
        public final Map<String, Integer> storage = new LinkedHashMap<>();

        PlayerState(UUID id) { this.id = id; }

        public int grade() { return unlockedGrade; }

        /** How this player appears to those they sponsor. */
        public String alias() { return sponsorAlias.isEmpty() ? name : sponsorAlias; }
    }

    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    /** Every open listing of the sponsor market, oldest first. */
    public static final List<SponsorEconomy.Listing> LISTINGS = new ArrayList<>();

    private JeremisData() {}

    /** The player's state; a new player starts with the title Incarnation, one sponsorship offer and one scenario. */
    public static PlayerState of(ServerPlayer player) {
        PlayerState state = STATES.computeIfAbsent(player.getUUID(), id -> {
            PlayerState s = new PlayerState(id);
            s.titles.add("Incarnation");
            s.displayTitle = "Incarnation";
            s.pendingOffers.add(NpcConstellation.values()[0]);
            s.scenarios.add(new Scenario("The Constellations", Scenario.Difficulty.HISTORICAL, "minecraft:zombie", 2, 60, 6));
            return s;
        });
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

    /** A player's name: online, else as last seen, else a short id. */
    public static String nameOf(ServerPlayer viewer, UUID id) {
        if (id == null) return "";
        MinecraftServer server = viewer.getServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(id);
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
}
