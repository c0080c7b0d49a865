/*
 * Before a server starts, cuts the Biomes O' Plenty secondary overworld region to a quarter of its
 * weight. A companion region takes the other three quarters and gives each Wasteland climate row
 * the primary builder's biome at the same climate point. Every other region must keep its weight
 * and index, which is checked against a snapshot taken first. The static installed flag limits
 * this to once per process. The rocky-biome policy is installed right after, so it also splits the
 * rebuilt secondary region and this companion.
 */
package hu.belnevik.hexxit26;

import biomesoplenty.biome.BOPOverworldBiomeBuilder;
import biomesoplenty.biome.BOPSecondaryOverworldBiomeBuilder;
import biomesoplenty.worldgen.BOPOverworldRegionSecondary;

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
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

@Mod.EventBusSubscriber(modid = "hexxit26", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NativeWastelandQuarter {
	public static final Identifier COMPANION = Identifier.fromNamespaceAndPath("hexxit26", "secondary_wasteland_reduction");
	private static boolean installed;
	private static int originalWeight;
	private static int retainedWeight;
	private static int replacementWeight;

	@SubscribeEvent
	public static void starting(final ServerAboutToStartEvent event) {
		if (!installed && ModList.isLoaded("biomesoplenty")) install();
	}

	private static void install() {
		if (installed) throw new IllegalStateException("Wasteland policy installed twice");
		final RegionType type = RegionType.OVERWORLD;
		Region quarter = null;
		final Identifier target = BOPOverworldRegionSecondary.LOCATION;
		// Weight and index per region name, used afterwards to prove that nothing unrelated moved.
		final LinkedHashMap<Identifier, List<Integer>> before = new LinkedHashMap<>();
		for (final Region region : Regions.get(type)) {
			before.put(region.getName(), List.of(region.getWeight(), Regions.getIndex(type, region.getName())));
			if (region.getName().equals(target)) quarter = region;
			if (region.getName().equals(COMPANION)) throw new IllegalStateException("Duplicate Wasteland policy region");
		}
		// The exact class is required because it is replaced below by a new instance of that class
		// built with a smaller weight.
		if (quarter == null || quarter.getClass() != BOPOverworldRegionSecondary.class) throw new IllegalStateException("Unexpected BOP secondary owner");
		final int original = quarter.getWeight();
		// Divisibility by four keeps the quarter exact with no rounding.
		if (original <= 0 || original % 4 != 0) throw new IllegalStateException("Quarter policy requires a positive BOP secondary weight divisible by four, current=" + original);
		final int index = Regions.getIndex(type, target);
		originalWeight = original;
		// Example: weight 12 gives 3 retained and 9 for the companion, so the total of 12 is
		// unchanged.
		retainedWeight = original / 4;
		replacementWeight = original - retainedWeight;
		Regions.remove(type, target);
		// Re-registered at its old index so region order stays the same.
		Regions.register(target, index, new BOPOverworldRegionSecondary(retainedWeight));
		Regions.register(new Companion(replacementWeight));
		for (final Region region : Regions.get(type)) {
			final List<Integer> old = before.get(region.getName());
			// The companion is absent from the snapshot and skipped, and the secondary is compared
			// against its new retained weight.
			if (old != null && (Regions.getIndex(type, region.getName()) != old.get(1) || region.getWeight() != (region.getName().equals(target) ? retainedWeight : old.get(0)))) throw new IllegalStateException("Changed unrelated TerraBlender region");
		}
		installed = true;
		// Runs after the companion exists, so the rocky policy splits it along with every other
		// region.
		NativeRockyBiomeHalf.install();
		LogUtils.getLogger().info("Hexxit Wasteland policy: native secondary weight {} -> {} retained + {} native-primary replacements", original, retainedWeight, replacementWeight);
	}

	public static boolean wasteland(final ResourceKey<Biome> biome) {
		final String id = biome.identifier().toString();
		return id.equals("biomesoplenty:wasteland") || id.equals("biomesoplenty:wasteland_steppe");
	}

	public static Map<String, Object> status() {
		return Map.of("installed", installed,
			"original_secondary_weight", originalWeight,
			"wasteland_retained_weight", retainedWeight,
			"replacement_weight", replacementWeight,
			"retained_fraction", 0.25);
	}

	public static final class Companion extends Region {
		public Companion(final int weight) { super(COMPANION, RegionType.OVERWORLD, weight); }
		@Override
		public void addBiomes(final Registry<Biome> registry, final Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer) {
			// Each primary climate point maps to the first biome seen there; a point that later
			// gets a different biome is marked ambiguous.
			final HashMap<Climate.ParameterPoint, ResourceKey<Biome>> primary = new HashMap<>();
			final Set<Climate.ParameterPoint> ambiguous = new HashSet<>();
			new BOPOverworldBiomeBuilder().addBiomes(registry, pair -> {
				final ResourceKey<Biome> previous = primary.putIfAbsent(pair.getFirst(), pair.getSecond());
				if (previous != null && !previous.equals(pair.getSecond())) ambiguous.add(pair.getFirst());
			});
			// Secondary rows are kept, except Wasteland rows, which take the primary biome of the same climate point.
			new BOPSecondaryOverworldBiomeBuilder().addBiomes(registry, pair -> {
				if (!wasteland(pair.getSecond())) {
					consumer.accept(pair);
					return;
				}
				final ResourceKey<Biome> replacement = primary.get(pair.getFirst());
				// Fails rather than guessing when the primary has no biome at that point, has
				// several, or places Wasteland there itself.
				if (replacement == null || ambiguous.contains(pair.getFirst()) || wasteland(replacement)) throw new IllegalStateException("No unique native primary counterpart for Wasteland climate row");
				consumer.accept(Pair.of(pair.getFirst(), replacement));
			});
		}
	}
	private NativeWastelandQuarter() {}
}
