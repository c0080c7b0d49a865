/*
 * Draws the boss-only extras on top of the dragon model: a crystal beam whenever the render state
 * carries a beam offset, and, once the boss is dying, a fan of rays that grows over 200 ticks. It
 * reads only the per-frame snapshot filled by the renderer's extract step. The ray vertices are
 * built inside the custom-geometry callback from the pose handed to it, not from the outer stack.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.belnevik.abyssal.forge.NativeAsorah;

import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

public final class NativeAsorahDeathLayer<T extends NativeAsorah>
        extends RenderLayer<NativeAsorahRenderState, NativeAsorahModel> {

    public NativeAsorahDeathLayer(RenderLayerParent<NativeAsorahRenderState, NativeAsorahModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector, int light, NativeAsorahRenderState state,
                       float yRot, float xRot) {
        if (state.boss && state.beamOffset != null) {
            Vec3 beam = state.beamOffset;
            stack.pushPose();
            // The renderer scales a boss pose by 1.5, so 1.5 × 2/3 = 1 puts the beam back at
            // unscaled size for its offset coordinates.
            stack.scale(2.0F / 3.0F, 2.0F / 3.0F, 2.0F / 3.0F);
            EnderDragonRenderer.submitCrystalBeams(
                    (float) beam.x, (float) beam.y, (float) beam.z, state.ageInTicks, stack, collector, light);
            stack.popPose();
        }
        // Rays appear only for the boss and only while deathTicks is positive; a beam may still
        // have been drawn above.
        if (!state.boss || state.deathTicks <= 0) return;

        // Runs from 0 to 1 over 200 ticks; for example, deathTicks 100 with partial 0.5 gives
        // 100.5 / 200 ≈ 0.50.
        float progress = (state.deathTicks + state.partial) / 200.0F;
        // Stays 0 until progress 0.8 (tick 160), then rises linearly to 1; progress 0.9 gives fade
        // 0.5.
        float fade = progress > 0.8F ? (progress - 0.8F) / 0.2F : 0.0F;

        // Death rays: fixed seed so the ray layout stays stable between frames
        collector.submitCustomGeometry(stack, RenderTypes.dragonRays(), (pose, consumer) -> {
            // A private stack seeded with the callback pose lets the rotations below pile up
            // without touching the caller's stack.
            PoseStack temp = new PoseStack();
            temp.mulPose(pose.pose());
            temp.translate(0.0F, -1.0F, -2.0F);
            Random random = new Random(432L);
            // Ray count grows faster than linearly: progress 0.5 gives 0.375 × 60 = 22.5, so 23
            // rays; progress 1 gives 60.
            for (int i = 0; i < (progress + progress * progress) / 2.0F * 60.0F; i++) {
                // Rotations are never popped, so each ray's direction builds on every earlier one;
                // only the fixed seed keeps that chain the same each frame.
                temp.rotate(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
                temp.rotate(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
                temp.rotate(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F));
                temp.rotate(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
                temp.rotate(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
                // The extra progress × 90° on the last turn slowly spins the whole fan as the
                // death goes on.
                temp.rotate(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + progress * 90.0F));
                float rayLength = random.nextFloat() * 20.0F + 5.0F + fade * 10.0F;
                float rayWidth = random.nextFloat() * 2.0F + 1.0F + fade * 2.0F;
                // Three base corners 120° apart on a circle of radius rayWidth at height
                // rayLength; the fourth repeats the first so side + 1 closes the loop.
                float[][] points = {
                        {-0.866F * rayWidth, rayLength, -0.5F * rayWidth},
                        {0.866F * rayWidth, rayLength, -0.5F * rayWidth},
                        {0.0F, rayLength, 1.0F * rayWidth},
                        {-0.866F * rayWidth, rayLength, -0.5F * rayWidth}
                };
                for (int side = 0; side < 3; side++) {
                    // Each side is a triangle from the origin, white with alpha falling to 0 as
                    // fade reaches 1, to two cyan corners at alpha 0, giving three faces of a
                    // pyramid.
                    consumer.addVertex(temp.last().pose(), 0.0F, 0.0F, 0.0F).setColor(255, 255, 255, (int) (255.0F * (1.0F - fade)));
                    consumer.addVertex(temp.last().pose(), points[side][0], points[side][1], points[side][2]).setColor(0, 255, 255, 0);
                    consumer.addVertex(temp.last().pose(), points[side + 1][0], points[side + 1][1], points[side + 1][2]).setColor(0, 255, 255, 0);
                }
            }
        });
    }
}
