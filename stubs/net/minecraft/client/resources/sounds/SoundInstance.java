// Stand-in for a playable sound (Minecraft): only a type here, nothing is heard.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
