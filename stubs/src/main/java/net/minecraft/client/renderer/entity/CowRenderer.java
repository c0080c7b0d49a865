// Stand-in for Minecraft's CowRenderer: draws cows with the cow model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.CowRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.cow.Cow;

public class CowRenderer extends MobRenderer<Cow, CowRenderState, CowModel> {
    public CowRenderer(EntityRendererProvider.Context context) { super(context, new CowModel(new ModelPart(PartPose.ZERO, java.util.Map.of())), 0.7F); }
    @Override public CowRenderState createRenderState() { return new CowRenderState(); }
    /**
     * Always the temperate texture here; Minecraft's picks it from the cow's variant.
     */
    @Override public Identifier getTextureLocation(CowRenderState state) { return Identifier.withDefaultNamespace("textures/entity/cow/temperate_cow.png"); }
}
