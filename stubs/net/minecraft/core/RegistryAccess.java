// Stand-in for RegistryAccess (Minecraft): the registry context of a level; a marker HolderLookup.Provider here.
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    public RegistryAccess() {}
}
