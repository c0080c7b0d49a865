// Stand-in for Minecraft's JukeboxPlayable: the song an item plays in a jukebox.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public record JukeboxPlayable(EitherHolder song) {
    /** The song by key (resolved against the song registry when played). */
    public record EitherHolder(ResourceKey<JukeboxSong> key) {
        public boolean is(ResourceKey<JukeboxSong> other) { return key.equals(other); }

    }
}
