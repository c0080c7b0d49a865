// Stand-in for Minecraft's BlockStateModelPart: one part of a block model, its quads by face.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    Material.Baked particleMaterial();

    /** The quads on the face (null: the quads tied to no face). */
    List<BakedQuad> getQuads(Direction direction);
}
