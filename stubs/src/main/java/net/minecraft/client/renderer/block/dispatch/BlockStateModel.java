// Stand-in for Minecraft's BlockStateModel: the baked model of one block state, made of parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    Material.Baked particleMaterial();

    /** Adds the parts drawn for this state (weighted variants pick with the random). */
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
