// Stand-in for EntityArgument (Minecraft): player arguments: an online player's name, @s, @p, @a or @r.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException(EntitySelector.NO_PLAYER);
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only @s, @p, @a and @r are read here, with no [..] filters after them; Minecraft
            // also parses @e and bracketed filters.
            if (kind != 's' && kind != 'p' && kind != 'a' && kind != 'r') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + (kind == ' ' ? "" : String.valueOf(kind)) + "'");
            }
            EntitySelector selector = EntitySelector.byKind(kind);
            if (single && selector.allowsMany()) {
                reader.setCursor(start);
                throw new CommandSyntaxException(
                        "Only one player is allowed, but the provided selector allows more than one");
            }
            return selector;
        }
        while (reader.canRead() && isNameChar(reader.peek())) reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return EntitySelector.byName(name);
    }

    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
    }
}
