// Stand-in for MinecraftServer (Minecraft): a one-world server with a player list, tick counter, commands and a world folder.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static MinecraftServer current;

    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private final Map<UUID, CompoundTag> persistentData = new HashMap<>();
    private final Map<UUID, ServerPlayer> knownPlayers = new HashMap<>();
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data"), registryAccess));
    }

    /** The running server, or null. */
    public static MinecraftServer current() { return current; }

    /** Makes this the running server, builds the commands and posts RegisterCommandsEvent. */
    public void start() {
        current = this;
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), new CommandBuildContext()));
    }

    /**
     * Logs a player in by name (offline-mode UUID) and posts PlayerLoggedInEvent. While online the same
     * name gives the same player; after a logout the same object comes back (inventory and permission
     * level kept). The hook runs after the player joins the list and before PlayerLoggedInEvent is
     * posted (the host makes it the client's local player there).
     */
    public ServerPlayer login(String name, int permissionLevel, Consumer<ServerPlayer> beforeLoginEvent) {
        ServerPlayer online = playerList.getPlayerByName(name);
        if (online != null) return online;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = knownPlayers.get(id);
        if (player == null) {
            player = new ServerPlayer(this, overworld, new GameProfile(id, name), permissionLevel);
            knownPlayers.put(id, player);
        }
        playerList.placeNewPlayer(player);
        if (beforeLoginEvent != null) beforeLoginEvent.accept(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Posts PlayerLoggedOutEvent, then removes the player from the list. */
    public void logout(ServerPlayer player) {
        if (playerList.getPlayer(player.getUUID()) == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
    }

    /** One tick: the counter, then each player (tickCount and PlayerTickEvent.Post), then ServerTickEvent.Post. */
    public void tick() {
        tickCount++;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Logs everyone out, posts ServerStoppingEvent and writes the saved data. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) logout(player);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        saveAll();
        if (current == this) current = null;
    }

    /** Writes every dirty SavedData. */
    public void saveAll() { overworld.getDataStorage().save(); }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** ROOT is the world folder; other resources are folders inside it. */
    public Path getWorldPath(LevelResource resource) {
        return resource == LevelResource.ROOT || ".".equals(resource.getId()) ? worldDir : worldDir.resolve(resource.getId());
    }

    /** The console: no entity, permission 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    /** The persistent data kept for a player UUID during this run. */
    public CompoundTag getPersistentData(UUID playerId) {
        return persistentData.computeIfAbsent(playerId, k -> new CompoundTag());
    }
}
