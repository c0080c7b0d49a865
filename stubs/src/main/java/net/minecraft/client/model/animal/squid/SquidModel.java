// Stand-in for Minecraft's SquidModel: a body and eight tentacles.
package net.minecraft.client.model.animal.squid;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * Only builds the squid's model layer; unlike Minecraft's SquidModel, this class cannot be
 * instantiated, so it never poses a squid.
 */
public final class SquidModel {
    private SquidModel() {}

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-6, -8, -6, 12, 16, 12), PartPose.offset(0, 8, 0));
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI * 2.0 / 8.0;
            mesh.getRoot().addOrReplaceChild("tentacle" + i, CubeListBuilder.create().texOffs(48, 0).addBox(-1, 0, -1, 2, 18, 2),
                    new PartPose((float) Math.cos(angle) * 5.0F, 15.0F, (float) Math.sin(angle) * 5.0F, 0, (float) (i * Math.PI * -2.0 / 8.0 + Math.PI / 2), 0));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }
}
