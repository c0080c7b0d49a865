// Stand-in for Minecraft's JukeboxSong: a data-driven disc song (its sound, length and comparator output).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    /** The registered song the stack plays, if it plays one that is registered. */
    public static java.util.Optional<Holder<JukeboxSong>> fromStack(ItemStack stack) {
        JukeboxPlayable playable = stack.get(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) return java.util.Optional.empty();
        return net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.JUKEBOX_SONG)
                .get(playable.song().key()).map(holder -> (Holder<JukeboxSong>) holder);
    }
}
