/*
 * Adds placed features to biomes while world generation biomes are modified, with the biome and
 * feature lists read from data through CODEC.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;

public record NativeFilteredBiomeModifier(HolderSet<Biome> biomes,HolderSet<Biome> excluded,HolderSet<PlacedFeature> features,GenerationStep.Decoration step) implements BiomeModifier {
	/**
	 * The data keys are biomes, excluded_biomes, features and step, and all four are required.
	 */
	public static final MapCodec<NativeFilteredBiomeModifier> CODEC=RecordCodecBuilder.mapCodec(instance->instance.group(Biome.LIST_CODEC.fieldOf("biomes").forGetter(NativeFilteredBiomeModifier::biomes),Biome.LIST_CODEC.fieldOf("excluded_biomes").forGetter(NativeFilteredBiomeModifier::excluded),PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(NativeFilteredBiomeModifier::features),GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(NativeFilteredBiomeModifier::step)).apply(instance,NativeFilteredBiomeModifier::new));
	@Override public MapCodec<NativeFilteredBiomeModifier> codec(){ return CODEC; }
	/**
	 * Acts only in the ADD phase, and a biome must be listed and not excluded, so exclusion wins
	 * over inclusion. Each feature is added to the given generation step in list order.
	 */
	@Override public void modify(Holder<Biome> biome,BiomeModifier.Phase phase,ModifiableBiomeInfo.BiomeInfo.Builder builder){ if(phase==BiomeModifier.Phase.ADD&&biomes.contains(biome)&&!excluded.contains(biome)) features.forEach(feature->builder.generationSettings().addFeature(step,feature)); }
}
