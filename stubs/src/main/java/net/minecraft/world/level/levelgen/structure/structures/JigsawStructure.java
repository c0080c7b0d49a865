// Stand-in for Minecraft's JigsawStructure: a structure assembled from template pools (no pools are loaded
// here, so it finds no place to start).
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class JigsawStructure extends Structure {
    public static final MapCodec<JigsawStructure> CODEC = simpleCodec(JigsawStructure::new);
    private static final StructureType<JigsawStructure> TYPE = () -> CODEC;

    public JigsawStructure(StructureSettings settings) {
        super(settings);
    }

    public StructureSettings getModifiedStructureSettings() {
        return settings;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
