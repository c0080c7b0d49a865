/*
 * Entity renderer base that draws one fixed quad turned toward the camera. Extraction copies the
 * texture chosen by the subclass into the render state. Submit then reads only that state and the
 * camera, scales and rotates a pushed pose, and hands the geometry to the collector as a cutout.
 * It hands it over a second time as an outline only when an outline colour is set.
 */
package net.tslat.aoa3.port.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/** Billboard renderer that scales the quad and rotates it to face the camera. */
public abstract class LegacyBillboardRenderer<T extends Entity> extends EntityRenderer<T, LegacyBillboardRenderer.State> {
    private final LegacyBillboardGeometry geometry;

    /**
     * Filled in by extractRenderState; it stays null until then, and submit rejects that.
     */
    public static final class State extends EntityRenderState { public Identifier originalTexture; }

    protected LegacyBillboardRenderer(EntityRendererProvider.Context context, LegacyBillboardGeometry geometry) {
        super(context);
        this.geometry = Objects.requireNonNull(geometry);
    }

    /** Texture to draw for the given entity. */
    protected abstract Identifier getEntityTexture(T entity);

    @Override public State createRenderState() { return new State(); }
    @Override public void extractRenderState(T entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // A subclass that returns null fails here during extraction, not later during submit.
        state.originalTexture = Objects.requireNonNull(getEntityTexture(entity), "Original AoA billboard texture is missing");
    }

    @Override public void submit(State state, PoseStack pose, SubmitNodeCollector submit,
            CameraRenderState camera) {
        Identifier texture = Objects.requireNonNull(state.originalTexture, "AoA billboard state was not extracted");
        // These values are read now and captured by the lambdas below, which may run after this
        // method returns.
        int light = state.lightCoords;
        int outline = state.outlineColor;
        int overlay = OverlayTexture.NO_OVERLAY;

        // The finally block undoes every transform below, so a throwing submit call cannot leave
        // the shared pose stack scaled or rotated.
        pose.pushPose();
        try {
            // The scale is applied to the pose before the rotations, so vertices are rotated first
            // and then scaled along the axes of the incoming pose.
            pose.scale(geometry.scaleX(), geometry.scaleY(), geometry.scaleZ());
            // The yaw turns the quad about Y to face the camera horizontally, for example 180
            // degrees when camera yRot is 0; the pitch then tilts it about X by the negated camera
            // xRot.
            pose.rotate(new Quaternionf().rotationAxis((float) Math.toRadians(180.0F - camera.yRot),
                    0.0F, 1.0F, 0.0F));
            pose.rotate(new Quaternionf().rotationAxis((float) Math.toRadians(-camera.xRot),
                    1.0F, 0.0F, 0.0F));

            submit.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(texture),
                    (entry, consumer) -> geometry.emit(entry, consumer, -1, light, overlay));
            if (outline != 0) {
                // Forcing the alpha byte to 0xFF makes an RGB outline opaque, for example 0x00FF00
                // becomes 0xFF00FF00.
                int colour = 0xFF000000 | outline;
                submit.submitCustomGeometry(pose, RenderTypes.outline(texture),
                        (entry, consumer) -> geometry.emit(entry, consumer, colour, light, overlay));
            }
        } finally {
            pose.popPose();
        }
    }
}
