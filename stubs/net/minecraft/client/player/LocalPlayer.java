// Stand-in for the client-side player (Minecraft): mirrors one server player in the same JVM and talks to the server through its connection.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    public final ClientPacketListener connection;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(this);
    }

    /** The server player this client plays as. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** The integrated server's player holds the items; the client sees the same inventory. */
    @Override
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    @Override
    public boolean hasPermissions(int level) {
        return serverPlayer.hasPermissions(level);
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }
}
