// Stand-in for the sound system (Minecraft): accepts sounds and plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        // No audio here.
    }
}
