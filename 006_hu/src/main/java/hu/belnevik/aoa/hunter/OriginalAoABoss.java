/*
 * Lets a boss supply its own boss-bar texture and music.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public interface OriginalAoABoss {
    Identifier getBossBarTexture();

    SoundEvent getBossMusic();
}
