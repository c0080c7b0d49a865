// Stand-in for Minecraft's BuiltinStructures: keys of the vanilla structures the pack names.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> TRIAL_CHAMBERS = ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("trial_chambers"));

    private BuiltinStructures() {}
}
