// Stand-in for ItemArgument (Minecraft): an item id argument ("diamond" or "minecraft:diamond") checked against BuiltInRegistries.ITEM.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ItemArgument implements ArgumentType<ItemInput> {
    private ItemArgument() {
    }

    /**
     * The context is ignored and ids are checked against BuiltInRegistries.ITEM, while Minecraft
     * resolves items through the registry lookup the context carries.
     */
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static ItemInput getItem(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        // Any [components] or {data} after the id is read over and ignored.
        int cut = token.length();
        int bracket = token.indexOf('[');
        int brace = token.indexOf('{');
        if (bracket >= 0) cut = Math.min(cut, bracket);
        if (brace >= 0) cut = Math.min(cut, brace);
        String id = token.substring(0, cut);
        if (id.isEmpty()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Expected an item id");
        }
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + (rl == null ? id : rl.toString()) + "'");
        }
        return new ItemInput(BuiltInRegistries.ITEM.get(rl));
    }
}
