// Stand-in for Minecraft's Structure: a kind of generated structure; generate asks the subclass for
// a start point, keeps it where the biome there is valid, and collects its pieces into a StructureStart.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    /** A structure inline, by its registered type ("type" field). */
    public static final Codec<Structure> DIRECT_CODEC = net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE.byNameCodec().dispatch(Structure::type, StructureType::codec);

    /** The biomes a structure may start in and the decoration step it is placed in. */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step) {
        /**
         * This codec reads only biomes and step, with step optional and defaulting to surface
         * structures; Minecraft's settings also carry spawn overrides and terrain adaptation, and
         * there step is required.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StructureSettings::biomes),
                GenerationStep.Decoration.CODEC.optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES).forGetter(StructureSettings::step)
        ).apply(i, StructureSettings::new));
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor,
                                    Predicate<Holder<Biome>> validBiome) {
        public Climate.Sampler climateSampler() { return randomState.sampler(); }
    }

    /** Where a start goes and how to fill its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        /** A start given either as a filler or as an already filled builder. */
        public GenerationStub(BlockPos position, com.mojang.datafixers.util.Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> generator) {
            this(position, filler(generator));
        }

        private static Consumer<StructurePiecesBuilder> filler(com.mojang.datafixers.util.Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> generator) {
            // A ready builder becomes a filler that copies its pieces into a fresh builder on each
            // getPiecesBuilder call, while Minecraft's GenerationStub keeps the Either and hands
            // back that same builder.
            return generator.map(filler -> filler, built -> target -> built.build().pieces().forEach(target::addPiece));
        }

        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> s.settings);
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }

    public GenerationStep.Decoration step() { return settings.step(); }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public StructureStart generate(Holder<Structure> holder, ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator generator,
                                   BiomeSource biomeSource, Climate.Sampler climateSampler, RandomState randomState, StructureTemplateManager templates,
                                   long seed, ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> biomePredicate) {
        Optional<GenerationStub> stub = findGenerationPoint(new GenerationContext(registryAccess, generator, biomeSource, randomState, templates, seed, chunkPos, heightAccessor, biomePredicate))
                .filter(found -> biomePredicate.test(biomeSource.getNoiseBiome(found.position().getX() >> 2, found.position().getY() >> 2, found.position().getZ() >> 2, randomState.sampler())));
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
        if (builder.isEmpty()) return StructureStart.INVALID_START;
        return new StructureStart(this, chunkPos, references, builder.build());
    }
}
