// Stand-in for Minecraft's JukeboxSong: a data-driven disc song (its sound, length and comparator output).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    /** A song file (data/<ns>/jukebox_song): sound_event, description (text or {"translate": key}), length_in_seconds, comparator_output. */
    public static final com.mojang.serialization.Codec<JukeboxSong> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
            net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.holderByNameCodec().fieldOf("sound_event").forGetter(JukeboxSong::soundEvent),
            com.mojang.serialization.Codec.either(com.mojang.serialization.Codec.STRING.fieldOf("translate").codec(), net.minecraft.network.chat.ComponentSerialization.CODEC)
                    .<Component>xmap(either -> either.map(Component::translatable, text -> text), component -> com.mojang.datafixers.util.Either.right(component))
                    .fieldOf("description").forGetter(JukeboxSong::description),
            com.mojang.serialization.Codec.FLOAT.fieldOf("length_in_seconds").forGetter(JukeboxSong::lengthInSeconds),
            com.mojang.serialization.Codec.INT.fieldOf("comparator_output").forGetter(JukeboxSong::comparatorOutput)
    ).apply(instance, JukeboxSong::new));

    /** The registered song the stack plays, if it plays one that is registered. */
    public static java.util.Optional<Holder<JukeboxSong>> fromStack(ItemStack stack) {
        JukeboxPlayable playable = stack.get(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) return java.util.Optional.empty();
        return net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.JUKEBOX_SONG)
                .get(playable.song().key()).map(holder -> (Holder<JukeboxSong>) holder);
    }
}
