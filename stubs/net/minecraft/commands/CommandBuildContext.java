// Stand-in for CommandBuildContext (Minecraft): registry access handed to argument types; empty here (items come from BuiltInRegistries).
package net.minecraft.commands;

public class CommandBuildContext {
    public CommandBuildContext() {
    }
}
