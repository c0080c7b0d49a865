// Stand-in for Minecraft's StructureSet: structures placed together by one placement rule.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
        public static final com.mojang.serialization.Codec<StructureSelectionEntry> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                net.minecraft.resources.RegistryFixedCodec.create(net.minecraft.core.registries.Registries.STRUCTURE).fieldOf("structure").forGetter(StructureSelectionEntry::structure),
                com.mojang.serialization.Codec.INT.optionalFieldOf("weight", 1).forGetter(StructureSelectionEntry::weight)
        ).apply(i, StructureSelectionEntry::new));
    }

    /** A set as data writes it: its structures by id with weights, and its placement by type. */
    public static final com.mojang.serialization.Codec<StructureSet> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(i, StructureSet::new));
}
