// Stand-in for Tensura's edit command (Tensura): "tensura edit ability grant <player> <skill>" teaches a registered skill (op level 2).
package io.github.manasmods.tensura.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class TensuraCommands {
    private TensuraCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tensura")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("edit")
                        .then(Commands.literal("ability")
                                .then(Commands.literal("grant")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("skill", StringArgumentType.greedyString())
                                                        .executes(ctx -> grant(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "skill")))))))));
    }

    private static int grant(CommandSourceStack source, ServerPlayer player, String skillText) {
        String text = skillText.trim();
        ResourceLocation id = ResourceLocation.tryParse(text);
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) {
            source.sendFailure(Component.literal("Unknown skill: " + text));
            return 0;
        }
        String playerName = player.getGameProfile().getName();
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (!storage.learnSkill(player, skill)) {
            source.sendFailure(Component.literal(playerName + " already has " + skill.getName().getString() + "."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Granted " + skill.getName().getString() + " (" + id + ") to " + playerName + "."), true);
        return 1;
    }
}
