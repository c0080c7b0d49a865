// Stand-in for the forgeweave tool mod's ModifierEntry: one modifier on a tool and its level.
package dev.torretec.forgeweave.modifier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record ModifierEntry(Identifier id, int level) {
    public static final Codec<ModifierEntry> CODEC = RecordCodecBuilder.create(b -> b.group(
            Identifier.CODEC.fieldOf("id").forGetter(ModifierEntry::id),
            Codec.INT.fieldOf("level").forGetter(ModifierEntry::level)).apply(b, ModifierEntry::new));
}
