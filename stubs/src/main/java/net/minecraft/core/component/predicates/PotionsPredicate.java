// Stand-in for Minecraft's PotionsPredicate: a stack's potion must be one of a set (effect subsets are kept as read).
package net.minecraft.core.component.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.alchemy.Potion;

public record PotionsPredicate(Optional<HolderSet<Potion>> potions, Optional<Dynamic<?>> effects) {
    /**
     * Takes one potion name or a list, but no #tag, unlike Minecraft's holder set codec, which
     * takes tags too.
     */
    private static final Codec<HolderSet<Potion>> POTIONS = Codec.either(BuiltInRegistries.POTION.holderByNameCodec(), BuiltInRegistries.POTION.holderByNameCodec().listOf())
            .xmap(either -> either.map(HolderSet::direct, list -> new HolderSet.Direct<>(list)), set -> com.mojang.datafixers.util.Either.right(set.stream().toList()));

    public static final Codec<PotionsPredicate> CODEC = RecordCodecBuilder.create(b -> b.group(
            POTIONS.optionalFieldOf("potions").forGetter(PotionsPredicate::potions),
            Codec.PASSTHROUGH.optionalFieldOf("effects").forGetter(PotionsPredicate::effects)).apply(b, PotionsPredicate::new));
}
