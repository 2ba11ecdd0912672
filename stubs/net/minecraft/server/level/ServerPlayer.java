// Stand-in for ServerPlayer (Minecraft): a logged-in player with a permission level and a chat log printed to stdout.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    /** Every system message this player was shown (getString() of each), oldest first; for tests. */
    public final List<String> chatLog = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    /** Kept per UUID by the server, so it survives logout and login in one run. */
    @Override
    public CompoundTag getPersistentData() { return server.getPersistentData(getUUID()); }

    /**
     * Logs the text in chatLog and prints "[chat NAME] text". When this is the client's local player,
     * ClientChatReceivedEvent.System is posted first; if a listener cancels it, the message is dropped.
     */
    @Override
    public void sendSystemMessage(Component message) {
        if (message == null) return;
        String text = message.getString();
        if (isLocalClientPlayer()
                && NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System()).isCanceled()) {
            // The client hid it: not shown to the player, only noted on the console.
            System.out.println("[chat " + getGameProfile().getName() + "] (suppressed) " + text);
            return;
        }
        chatLog.add(text);
        System.out.println("[chat " + getGameProfile().getName() + "] " + text);
    }

    private boolean isLocalClientPlayer() {
        if (FMLEnvironment.dist != Dist.CLIENT) return false;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc != null && mc.player != null && getUUID().equals(mc.player.getUUID());
    }

    @Override
    public String toString() { return "ServerPlayer[" + getGameProfile().getName() + "]"; }
}
