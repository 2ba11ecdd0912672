// Stand-in for CommandSourceStack (Minecraft): who runs a command (server, entity or console, permission level) and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entityOrNull, int permission) {
        this(server, entityOrNull, permission, false);
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, int permission, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The entity running the command, or null for the console. */
    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer sp) return sp;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public CommandSourceStack withPermission(int level) {
        return level == permission ? this : new CommandSourceStack(server, entity, level, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return silent ? this : new CommandSourceStack(server, entity, permission, true);
    }

    /** Tells the sender; broadcastToOps is accepted but no other operator is told here. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        send(message.get());
    }

    public void sendFailure(Component message) {
        if (silent) return;
        send(message);
    }

    private void send(Component message) {
        if (message == null) return;
        if (entity instanceof ServerPlayer sp) {
            sp.sendSystemMessage(message);
        } else if (entity == null) {
            System.out.println("[console] " + message.getString());
        }
        // any other entity has nowhere to show text
    }
}
