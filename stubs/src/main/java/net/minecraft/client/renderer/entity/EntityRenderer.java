// Stand-in for Minecraft's EntityRenderer: draws one entity type (nothing is drawn by the stand-in).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * Returns null here; in Minecraft this method is abstract, so each renderer supplies its own
     * state.
     */
    public S createRenderState() {
        return null;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        extractEntityBase(entity, state, partialTick);
    }
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;
    /** Copies the entity's position, age, size, visibility and light into the state. */
    public void extractEntityBase(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isShiftKeyDown();
    }
    /** Queues this entity's drawing; the base queues nothing. */
    public void submit(S state, com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.SubmitNodeCollector collector, net.minecraft.client.renderer.state.level.CameraRenderState camera) {}
    protected float getShadowRadius(S state) { return shadowRadius; }
    /** Whether the frustum may cull this entity. */
    protected boolean affectedByCulling(T entity) { return true; }
    protected int getSkyLightLevel(T entity, net.minecraft.core.BlockPos pos) { return entity.level().getBrightness(net.minecraft.world.level.LightLayer.SKY, pos); }
    protected int getBlockLightLevel(T entity, net.minecraft.core.BlockPos pos) { return entity.level().getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos); }
    /**
     * Always true here; Minecraft's tests render distance and the frustum against the entity's
     * box.
     */
    public boolean shouldRender(T entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) { return true; }
}
