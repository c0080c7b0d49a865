/*
 * Halves how often three rocky biomes are picked across all overworld TerraBlender regions while
 * keeping every region's relative weight. install replaces each region with two Half wrappers of
 * the same weight. One keeps the original name and index and adds biomes unchanged. The other is
 * appended under a derived name and swaps the biomes in REPLACEMENTS for milder ones. It must run
 * exactly once, after the regions exist, and status reports the recorded weights.
 */
package hu.belnevik.hexxit26;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

public final class NativeRockyBiomeHalf {
	public static final Map<String, String> REPLACEMENTS = Map.of(
		"biomesoplenty:crag", "biomesoplenty:highland",
		"biomesoplenty:jade_cliffs", "biomesoplenty:rainforest",
		"biomesoplenty:rocky_rainforest", "biomesoplenty:rainforest");
	private static boolean installed;
	private static int originalTotal;
	/**
	 * Keyed by region name string in registration order, for the status report only.
	 */
	private static final Map<String, Integer> originalWeights = new LinkedHashMap<>();

	public static void install() {
		if (installed) throw new IllegalStateException("Rocky policy installed twice");
		final RegionType type = RegionType.OVERWORLD;
		// Copied because the live list is edited below.
		final List<Region> original = List.copyOf(Regions.get(type));
		final Map<Identifier, Integer> indexes = new HashMap<>();
		final Set<Identifier> names = new HashSet<>();
		for (final Region region : original) {
			if (region.getWeight() <= 0) throw new IllegalStateException("Invalid region weight");
			indexes.put(region.getName(), Regions.getIndex(type, region.getName()));
			names.add(region.getName());
			originalWeights.put(region.getName().toString(), region.getWeight());
			originalTotal += region.getWeight();
		}
		// Refuses to run if any companion name is already taken, which is also the case if the
		// regions were split before.
		for (final Region region : original) if (names.contains(companion(region))) throw new IllegalStateException("Duplicate rocky companion");
		// Every region is split into an unchanged half at its old index and a softened companion of equal weight.
		for (final Region region : original) Regions.remove(type, region.getName());
		// Originals go back at their recorded indexes before companions are appended, so their
		// positions match the check below.
		for (final Region region : original) Regions.register(region.getName(), indexes.get(region.getName()), new Half(region, false));
		for (final Region region : original) Regions.register(new Half(region, true));
		int newTotal = 0;
		for (final Region region : Regions.get(type)) newTotal += region.getWeight();
		// Example: regions of weight 10 and 30 total 40 and become 10, 30, 10, 30 totalling 80.
		// Each original keeps its relative share, but its rocky biomes now occur in only half of
		// it.
		if (newTotal != originalTotal * 2) throw new IllegalStateException("Changed relative region weights");
		for (final Region region : original) if (Regions.getIndex(type, region.getName()) != indexes.get(region.getName())) throw new IllegalStateException("Changed original region index");
		installed = true;
		LogUtils.getLogger().info("Hexxit rocky biome policy: Crag/Jade Cliffs/Rocky Rainforest selection weight halved; other climate rows retained");
	}

	/**
	 * Same namespace, with _hexxit_half_rocky appended to the path.
	 */
	private static Identifier companion(final Region region) {
		return Identifier.fromNamespaceAndPath(region.getName().getNamespace(), region.getName().getPath() + "_hexxit_half_rocky");
	}

	public static Map<String, Object> status() {
		return Map.of("installed", installed, "retained_fraction", 0.5, "replacement_biomes", REPLACEMENTS,
			"original_region_weights", Map.copyOf(originalWeights), "original_total", originalTotal);
	}

	public static final class Half extends Region {
		public final Region delegate;
		public final boolean soften;

		public Half(final Region delegate, final boolean soften) {
			super(soften ? companion(delegate) : delegate.getName(), delegate.getType(), delegate.getWeight());
			this.delegate = delegate;
			this.soften = soften;
		}

		@Override
		public void addBiomes(final Registry<Biome> registry, final Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer) {
			delegate.addBiomes(registry, pair -> {
				// Only the companion looks up replacements; the unchanged half passes every pair
				// through.
				final String replacement = soften ? REPLACEMENTS.get(pair.getSecond().identifier().toString()) : null;
				if (replacement == null) { consumer.accept(pair); return; }
				final ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.parse(replacement));
				// Fails world setup if a replacement biome is not registered, rather than emitting
				// a key with no biome behind it.
				if (registry.get(key).isEmpty()) throw new IllegalStateException("Missing rocky replacement " + replacement);
				consumer.accept(Pair.of(pair.getFirst(), key));
			});
		}
	}
	private NativeRockyBiomeHalf() {}
}
