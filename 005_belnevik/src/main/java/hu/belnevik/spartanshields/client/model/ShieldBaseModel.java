/*
 * The plain shield shape drawn by TowerRenderer. Model geometry is art and is not part of this
 * build: the layer is an empty root.
 */
package hu.belnevik.spartanshields.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Unit;

/** Placeholder shield model (no boxes). */
public class ShieldBaseModel extends Model<Unit> {
    public ShieldBaseModel(ModelPart root) {
        super(root, RenderTypes::entitySolid);
    }

    public static LayerDefinition createLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }
}
