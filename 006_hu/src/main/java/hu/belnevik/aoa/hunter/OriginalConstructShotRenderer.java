/*
 * Renders construct shots in two ways. During state extraction it copies the inverted terror flag
 * into State.magic and, for non-terror shots, spawns swirly particles at the projectile's
 * position. Later, submit draws a textured camera-facing quad only when magic is false.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/** Renders terror shots as a camera-facing quad; other construct shots only emit particles. */
public final class OriginalConstructShotRenderer
        extends EntityRenderer<OriginalConstructShot, OriginalConstructShotRenderer.State> {
    public static final class State extends EntityRenderState {
        /**
         * True for every non-terror shot; submit draws nothing when it is set.
         */
        boolean magic;
    }

    public OriginalConstructShotRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(OriginalConstructShot projectile, State state, float partialTick) {
        super.extractRenderState(projectile, state, partialTick);
        state.magic = !projectile.terror;
        if (!projectile.terror) {
            // Particles are spawned during extraction, so they come once per rendered frame on the
            // projectile's client-side level rather than once per game tick.
            LegacyParticleDispatch.spawn(projectile.level(), OriginalHunterParticles.SWIRLY, true,
                    projectile.getX(), projectile.getY(), projectile.getZ(), 0.0, 0.0, 0.0, 0xC140D7, 100, 3, 5);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.magic) return;
        pose.pushPose();
        // Halves the quad, then turns it to face the camera: yaw by 180 minus the camera's yaw,
        // then pitch by the negated camera pitch.
        pose.scale(0.5F, 0.5F, 0.5F);
        pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180.0F - camera.yRot)));
        pose.mulPose(new Matrix4f().rotationX((float) Math.toRadians(-camera.xRot)));
        int light = state.lightCoords;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(
                AoaLegacy.id("textures/entities/projectiles/mobshots/construct_terror_shot.png")
        ), (p, buffer) -> {
            // The unit quad runs from -0.25 to 0.75 vertically, so after the half scale it covers
            // about -0.125 to 0.375 blocks around the shot. v runs 1 at the bottom and 0 at the
            // top so the texture is upright.
            float[] x = {-.5F, .5F, .5F, -.5F};
            float[] y = {-.25F, -.25F, .75F, .75F};
            float[] u = {0, 1, 1, 0};
            float[] v = {1, 1, 0, 0};
            for (int i = 0; i < 4; i++) {
                buffer.addVertex(p, x[i], y[i], 0).setColor(-1).setUv(u[i], v[i]).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light).setNormal(p, 0, 1, 0);
            }
        });
        pose.popPose();
    }
}
