// Stand-in for HolderLookup (Minecraft): only its nested Provider type, passed around as the registry context.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The registry context handed to save/load code; carries nothing here. */
    interface Provider {}
}
