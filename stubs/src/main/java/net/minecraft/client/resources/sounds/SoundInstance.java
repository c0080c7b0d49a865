// Stand-in for Minecraft's SoundInstance: a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /**
     * Gives the sound event in this stub, while Minecraft's returns the resolved Sound file.
     */
    SoundEvent getSound();

    float getVolume();

    float getPitch();
    default net.minecraft.sounds.SoundSource getSource() { return net.minecraft.sounds.SoundSource.MASTER; }
    default net.minecraft.resources.Identifier getIdentifier() { return getSound().location(); }
    static net.minecraft.util.RandomSource createUnseededRandom() { return net.minecraft.util.RandomSource.create(); }
}
