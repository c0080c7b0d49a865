// Stand-in for Minecraft's CowModel: the cow's parts (baked from its model layer).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CowRenderState;

public class CowModel extends EntityModel<CowRenderState> {
    public CowModel(ModelPart root) { super(root); }
}
