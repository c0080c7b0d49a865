/*
 * Draws flying-hunter shots. extractRenderState copies the anemia flag into the per-frame state
 * and, for anemia bombs, spawns particles at the shot's position each time state is extracted.
 * submit then draws nothing for anemia bombs, so they appear only as particles, while other shots
 * get a camera-facing textured quad.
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

public final class OriginalFlyingShotRenderer
    extends EntityRenderer<OriginalFlyingShot, OriginalFlyingShotRenderer.State> {

    public static final class State extends EntityRenderState {
        /**
         * Copied from the entity because submit sees only the render state.
         */
        boolean anemia;
    }

    public OriginalFlyingShotRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(OriginalFlyingShot shot, State st, float pt) {
        super.extractRenderState(shot, st, pt);
        st.anemia = shot.anemia;
        if (st.anemia) LegacyParticleDispatch.spawn(shot.level(),
                OriginalHunterParticles.FLICKERING_FLUFFY, true,
                shot.getX(), shot.getY(), shot.getZ(), 0, 0, 0, 0xFF0000, 100, 3, 7);
    }
    @Override public void submit(State st, PoseStack p, SubmitNodeCollector c, CameraRenderState cam) {
        if (st.anemia) return;
        p.pushPose();
        // Halving the scale turns the 1-by-1 quad below into a half-block square.
        p.scale(0.5f, 0.5f, 0.5f);
        // Yaw and then pitch, opposite the camera's, turn the quad to face the viewer.
        p.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180.0f - cam.yRot)));
        p.mulPose(new Matrix4f().rotationX((float) Math.toRadians(-cam.xRot)));
        int l = st.lightCoords;
        c.submitCustomGeometry(p,
            RenderTypes.entityCutoutCull(
                AoaLegacy.id("textures/entities/projectiles/bullets/laser_shot.png")),
            (pose, vc) -> {
                // Corners run counter-clockwise from bottom-left, and y spans -0.25 to 0.75, so
                // the quad sits mostly above the shot's position.
                float[] xs = {-0.5f, 0.5f, 0.5f, -0.5f}, ys = {-0.25f, -0.25f, 0.75f, 0.75f};
                // V is flipped relative to y so the texture's top row lands at the top of the
                // quad; colour -1 leaves the texture untinted.
                float[] us = {0, 1, 1, 0}, vs = {1, 1, 0, 0};
                for (int i = 0; i < 4; i++)
                    vc.addVertex(pose, xs[i], ys[i], 0f).setColor(-1).setUv(us[i], vs[i])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(pose, 0, 1, 0);
            });
        p.popPose();
    }
}
