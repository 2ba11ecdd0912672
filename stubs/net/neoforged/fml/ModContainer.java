// Stand-in for ModContainer (FML): handed to the mod's constructor by the loader; nothing is read from it here.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {}
}
