/*
 * Wraps a jigsaw structure and reruns its placement until SettlementBuildings accepts the
 * generated layout. The codec maps in both directions through the wrapped jigsaw structure, so
 * this type is serialised exactly like a jigsaw structure.
 */
package hu.belnevik.hexxit26.worldgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public final class SettlementStructure extends Structure {
    /**
     * If none of the 8 attempts yields an acceptable layout, nothing is generated at this point.
     */
    public static final int ATTEMPTS = 8;
    public static final MapCodec<SettlementStructure> CODEC =
            JigsawStructure.CODEC.xmap(SettlementStructure::new,
                    structure -> structure.nativeStructure);

    private final JigsawStructure nativeStructure;

    public SettlementStructure(JigsawStructure nativeStructure) {
        // Structure settings are taken from the wrapped jigsaw structure.
        super(nativeStructure.getModifiedStructureSettings());
        this.nativeStructure = nativeStructure;
    }

    // Retries the jigsaw layout until it produces a settlement with an acceptable building mix.
    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            Optional<GenerationStub> stub = nativeStructure.findGenerationPoint(context);
            // An empty result still uses up one of the attempts.
            if (stub.isEmpty()) continue;

            StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
            // The pieces are built here only to be counted; the same builder is passed on in the
            // returned stub, so the checked layout is used rather than generated again.
            PiecesContainer accessor = builder.build();
            SettlementBuildings.Count buildings =
                    SettlementBuildings.count(accessor.pieces());
            if (buildings.acceptable()) {
                return Optional.of(new GenerationStub(stub.get().position(),
                        Either.right(builder)));
            }
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return SettlementRegistration.TYPE;
    }
}
