// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound that updates itself each tick until stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected double x, y, z;
    protected float volume = 1.0F, pitch = 1.0F;
    protected boolean looping;
    private boolean stopped;
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this.sound = sound; this.source = source; this.random = random; }
    public abstract void tick();
    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; }
    @Override public SoundEvent getSound() { return sound; }
    @Override public SoundSource getSource() { return source; }
    /**
     * Volume and pitch come back exactly as set in this stub, while Minecraft scales them by the
     * resolved sound's own sampled volume and pitch.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
