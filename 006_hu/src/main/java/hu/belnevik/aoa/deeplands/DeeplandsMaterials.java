/*
 * Collects the blocks tagged aoa3:legacy_rock_material from the live registries and passes them to
 * DeeplandsPlants.bindRockSupports. The tag must already be loaded in the given RegistryAccess.
 */
package hu.belnevik.aoa.deeplands;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Resolves the blocks of the ROCK-material tag; the tag must not be empty. */
public final class DeeplandsMaterials {
  public static final TagKey<Block> ROCK = TagKey.create(Registries.BLOCK, Identifier.parse("aoa3:legacy_rock_material"));
  public static Set<Block> rockBlocks(RegistryAccess access) {
    // getOrThrow throws when the tag is missing altogether. Duplicates collapse in the set, and
    // the result is an unmodifiable copy.
    Set<Block> set = new HashSet<>(); for (Holder<Block> h : access.lookupOrThrow(Registries.BLOCK).getOrThrow(ROCK)) set.add(h.value());
    if (set.isEmpty()) throw new IllegalStateException("Curated source ROCK-material tag is absent/empty"); return Set.copyOf(set);
  }
  public static void bindPlantSupports(RegistryAccess access) { DeeplandsPlants.bindRockSupports(rockBlocks(access)); }
  private DeeplandsMaterials(){}
}
