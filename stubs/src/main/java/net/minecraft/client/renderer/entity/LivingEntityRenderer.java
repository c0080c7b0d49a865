// Stand-in for Minecraft's LivingEntityRenderer: draws a living entity with its model and texture (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * No submit override here, so neither the model nor its layers are drawn; Minecraft's submits
 * both.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final java.util.List<net.minecraft.client.renderer.entity.layers.RenderLayer<S, M>> layers = new java.util.ArrayList<>();
    protected final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver = net.minecraft.client.Minecraft.getInstance().getItemModelResolver();
    protected float shadowRadius;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public boolean addLayer(net.minecraft.client.renderer.entity.layers.RenderLayer<S, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYHeadRot() - entity.yBodyRot;
        state.xRot = entity.getXRot();
        state.bodyRot = entity.yBodyRot;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.isBaby = entity.isBaby();
        state.lightCoords = net.minecraft.client.renderer.LightTexture.pack(getBlockLightLevel(entity, entity.blockPosition()), getSkyLightLevel(entity, entity.blockPosition()));
    }

    /** The render type the model is drawn with: translucent when invisible but shown, the model's own when visible, outline when only glowing. */
    protected net.minecraft.client.renderer.rendertype.RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        if (translucent) return net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(texture);
        if (bodyVisible) return model.renderType(texture);
        return glowing ? net.minecraft.client.renderer.rendertype.RenderTypes.outline(texture) : null;
    }

    /** The colour the model is tinted with: white. */
    protected int getModelTint(S state) { return -1; }

    protected void scale(S state, com.mojang.blaze3d.vertex.PoseStack pose) {}

    /** Turns the pose to the body's facing; a dying entity tips over. */
    protected void setupRotations(S state, com.mojang.blaze3d.vertex.PoseStack pose, float bodyRot, float scale) {
        // Sleeping and spin-attack poses, which Minecraft's version handles, are ignored here.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            float fall = Math.min(1.0F, (float) Math.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    public abstract Identifier getTextureLocation(S state);
}
