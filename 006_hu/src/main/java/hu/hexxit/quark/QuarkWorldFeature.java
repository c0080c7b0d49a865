/*
 * Tags shared by the queued world features.
 */
package hu.hexxit.quark;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class QuarkWorldFeature {
	/** Natural terrain blocks (beyond stone, dirt and ores) that queued features may replace. */
	public static final TagKey<Block> NATURAL_TERRAIN =
			TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("hexxit26", "natural_terrain"));

	private QuarkWorldFeature() {}
}
