// Stand-in for Minecraft's Structures: the vanilla structures the pack names, as the vanilla data pack has them.
package net.minecraft.data.worldgen;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public final class Structures {
    public static void bootstrap(BootstrapContext<Structure> context) {
        context.register(BuiltinStructures.TRIAL_CHAMBERS, new JigsawStructure(
                new Structure.StructureSettings(HolderSet.direct(), GenerationStep.Decoration.UNDERGROUND_STRUCTURES)));
    }

    private Structures() {}
}
