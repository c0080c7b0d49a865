/*
 * Turns the biome around a living entity into the dreadlands biome, unless the entity's level is
 * one of three listed dimensions. The biome is looked up in the level's registry and written
 * straight into the world with the vanilla fill-biome routine. Failures are not thrown: a missing
 * biome or a rejected fill is handed to NativeDreadPlaguePending.record with a reason key, the
 * detail text and the entity.
 */
package hu.belnevik.abyssal.forge;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;

public final class NativeDreadBiomeSpread {
    public static void spread(ServerLevel level, LivingEntity entity) {
        // Dimensions are matched by the full identifier string of the level's dimension key; in
        // these three the method returns without touching any biome.
        if (Set.of("abyssalcraft:omothol", "abyssalcraft:darkrealm", "abyssalcraft:dark_realm")
            .contains(level.dimension().identifier().toString())) return;
        ResourceKey<Biome> dreadlands = ResourceKey.create(Registries.BIOME,
            Identifier.parse("abyssalcraft:dreadlands"));
        var biomeLookup = level.registryAccess().lookupOrThrow(Registries.BIOME);
        Optional<Holder.Reference<Biome>> biome = biomeLookup.get(dreadlands);
        // When the dreadlands key is not in the biome registry, nothing is filled; the missing
        // identifier is recorded instead.
        if (biome.isEmpty()) {
            NativeDreadPlaguePending.record("missing_original_dreadlands_biome",
                dreadlands.identifier().toString(), entity);
            return;
        }
        // The box spans one block either side of the entity's block column, for example x 9..11
        // and z -4..-2 for an entity at (10, y, -3). The empty consumer ignores which positions
        // changed. Only the error side of the result is read, and its raw message is recorded as a
        // rejected update.
        BlockPos position = entity.blockPosition();
        // Replace the full-height 3x3 column around the entity, skipping purged and already-dread biomes
        FillBiomeCommand.fill(level,
            new BlockPos(position.getX() - 1, level.getMinY(), position.getZ() - 1),
            new BlockPos(position.getX() + 1, level.getMaxY(), position.getZ() + 1),
            biome.get(),
            candidate -> !candidate.is(Identifier.parse("abyssalcraft:purged"))
                && !candidate.is(Identifier.parse("abyssalcraft:dreadlands"))
                && !candidate.is(TagKey.create(Registries.BIOME,
                    Identifier.parse("abyssalcraft:dreadlands_biomes"))),
            positions -> {
            })
            .right()
            .ifPresent(error -> NativeDreadPlaguePending.record(
                "native_dreadlands_biome_update_rejected", error.getRawMessage().getString(), entity));
    }

    /**
     * Never instantiated; the class only holds the static spread method.
     */
    private NativeDreadBiomeSpread() {
    }
}
