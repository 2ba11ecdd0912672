// Stand-in for EntitySelector (Minecraft): a parsed player name or @s/@p/@a/@r, resolved against the source when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class EntitySelector {
    public static final String NO_PLAYER = "No player was found";

    private final String playerName; // set for a plain name
    private final char kind;         // 's', 'p', 'a' or 'r' for a selector

    private EntitySelector(String playerName, char kind) {
        this.playerName = playerName;
        this.kind = kind;
    }

    public static EntitySelector byName(String name) {
        return new EntitySelector(name, '\0');
    }

    public static EntitySelector byKind(char kind) {
        return new EntitySelector(null, kind);
    }

    public boolean allowsMany() {
        return playerName == null && kind == 'a';
    }

    /** The online players this selects (maybe none). */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = source.getServer();
        List<ServerPlayer> online = server == null ? List.of() : server.getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer p = server == null ? null : server.getPlayerList().getPlayerByName(playerName);
            if (p != null) out.add(p);
            return out;
        }
        switch (kind) {
            case 's' -> {
                if (source.getEntity() instanceof ServerPlayer sp) out.add(sp);
            }
            case 'a' -> out.addAll(online);
            // For a non-player source this takes the first online player, while Minecraft takes
            // the player nearest to the source's position.
            case 'p' -> {
                if (source.getEntity() instanceof ServerPlayer sp) out.add(sp);
                else if (!online.isEmpty()) out.add(online.get(0));
            }
            case 'r' -> {
                if (!online.isEmpty()) out.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            }
            default -> {
            }
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw new CommandSyntaxException(NO_PLAYER);
        if (players.size() > 1) {
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return players.get(0);
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : "@" + kind;
    }
}
