// Stand-in for Minecraft's StructurePlacementType: registers the vanilla placement types data names by id (here random_spread).
package net.minecraft.world.level.levelgen.structure.placement;

public final class StructurePlacementType {
    static {
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.STRUCTURE_PLACEMENT),
                net.minecraft.resources.Identifier.withDefaultNamespace("random_spread"), RandomSpreadStructurePlacement.CODEC);
    }

    private StructurePlacementType() {}
}
