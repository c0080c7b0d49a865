// Stand-in for Forge's PlaySoundEvent: a sound about to play on the client; listeners may replace or drop it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class PlaySoundEvent {
    public static final EventBus<PlaySoundEvent> BUS = EventBus.create(PlaySoundEvent.class);
    private final SoundInstance original;
    private SoundInstance sound;
    public PlaySoundEvent(SoundInstance sound) { this.original = sound; this.sound = sound; }
    public SoundInstance getOriginalSound() { return original; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}
