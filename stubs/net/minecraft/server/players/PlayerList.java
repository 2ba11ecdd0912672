// Stand-in for PlayerList (Minecraft): the players online on the server, in login order.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ServerPlayer> players = new ArrayList<>();

    /** A read-only view of the online players. */
    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public ServerPlayer getPlayer(UUID id) {
        if (id == null) return null;
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The online player with that name (case-insensitive), or null. */
    public ServerPlayer getPlayerByName(String name) {
        if (name == null) return null;
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Sends the message to every online player (and logs it for the server console). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[System] {}", message.getString());
        for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message);
    }

    /** For the server: adds a player that logged in. */
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    /** For the server: removes a player that logged out. */
    public void remove(ServerPlayer player) { players.remove(player); }
}
