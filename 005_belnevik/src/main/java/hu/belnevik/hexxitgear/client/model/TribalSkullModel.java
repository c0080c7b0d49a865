/*
 * A tribal skull mask worn over the head. Model geometry is art and is not part of this build: the layer holds
 * only the empty "helmet" part BaseHelmetModel poses.
 */
package hu.belnevik.hexxitgear.client.model;

import hu.belnevik.hexxitgear.HexxitGear;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/** Placeholder helmet model (no boxes). */
public class TribalSkullModel extends BaseHelmetModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(HexxitGear.id("tribal_skull"), "main");

    public TribalSkullModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("helmet", CubeListBuilder.create(), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }
}
