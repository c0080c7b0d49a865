/*
 * The kite shield shape drawn by TowerRenderer. Model geometry is art and is not part of this
 * build: the layer is an empty root.
 */
package hu.belnevik.spartanshields.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/** Placeholder kite shield model (no boxes). */
public class KiteShieldModel extends ShieldBaseModel {
    public KiteShieldModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }
}
