/*
 * Draws an entity as a caller-supplied legacy model with one texture, submitted as cutout custom
 * geometry. submit scales, flips and lifts the pose, then a callback rebuilds a PoseStack from the
 * collector's matrices and has the model render into its vertex consumer.
 */
package hu.belnevik.aoa;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.tslat.aoa3.port.render.LegacyModel;

/**
 * Small entity renderer that draws a legacy model supplied by the caller.
 */
public final class NativePickupRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    /**
     * Fetched inside the draw callback, each time geometry is emitted.
     */
    private final Supplier<LegacyModel> model;
    private final Identifier texture;
    private final boolean blood;

    public NativePickupRenderer(EntityRendererProvider.Context context,
                                Supplier<LegacyModel> model, String texturePath, boolean blood) {
        super(context);
        this.model = model;
        this.texture = AoaLegacy.id(texturePath);
        this.blood = blood;
        // Blood gets a one-sixth-block shadow; otherwise there is none.
        this.shadowRadius = blood ? 1.0F / 6.0F : 0.0F;
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        if (state.isInvisible) return;
        // Read now, since the callback runs later.
        float age = state.ageInTicks;
        int light = state.lightCoords;

        pose.pushPose();
        if (blood) pose.scale(0.5F, 0.5F, 0.5F);
        // Negating X and Y turns the model over, so the following -1.5 on Y raises it: 1.5 blocks
        // up, or 0.75 when the blood half-scale came first.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0, -1.5, 0.0);
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (p, vc) -> {
            // The model call needs a PoseStack, so a fresh one takes the draw-time pose and normal
            // matrices.
            var matrices = new PoseStack();
            matrices.last().pose().set(p.pose());
            matrices.last().normal().set(p.normal());
            this.model.get().renderBuffered(matrices, vc, light, OverlayTexture.NO_OVERLAY, -1,
                    null, 0.0F, 0.0F, age, 0.0F, 0.0F, 0.0625F);
        });
        pose.popPose();
    }
}
