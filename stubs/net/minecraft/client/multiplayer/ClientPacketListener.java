// Stand-in for the client connection (Minecraft): runs chat commands on the in-JVM server as the local player and lists online players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener {
    private final LocalPlayer player;

    public ClientPacketListener(LocalPlayer player) {
        this.player = player;
    }

    private MinecraftServer server() {
        MinecraftServer server = player.getServerPlayer().getServer();
        return server != null ? server : MinecraftServer.current();
    }

    /** Runs the command (no leading slash) on the server as the local player. */
    public void sendCommand(String command) {
        MinecraftServer server = server();
        if (server == null) return;
        ServerPlayer sp = player.getServerPlayer();
        server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
    }

    /**
     * Sends a chat line "<NAME> text": other online players get it as a message; the local client gets it
     * through ClientChatReceivedEvent.Player and, unless that is canceled, prints "[chat NAME] <NAME> text".
     */
    public void sendChat(String message) {
        ServerPlayer self = player.getServerPlayer();
        String name = self.getGameProfile().getName();
        Component line = Component.literal("<" + name + "> " + message);
        MinecraftServer server = server();
        if (server != null) {
            for (ServerPlayer other : new ArrayList<>(server.getPlayerList().getPlayers())) {
                if (other != self && !other.getUUID().equals(self.getUUID())) other.sendSystemMessage(line);
            }
        }
        ClientChatReceivedEvent.Player event = new ClientChatReceivedEvent.Player();
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        self.chatLog.add(line.getString());
        System.out.println("[chat " + name + "] " + line.getString());
    }

    /** One entry per player online on the running server. */
    public Collection<PlayerInfo> getListedOnlinePlayers() {
        List<PlayerInfo> out = new ArrayList<>();
        MinecraftServer server = server();
        if (server == null) return out;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) out.add(new PlayerInfo(sp.getGameProfile()));
        return out;
    }
}
