/*
 * Draws a living entity with a LegacyModel on the client. Each frame, extractRenderState copies
 * walk animation, rotations and head yaw into a State. submit then turns that state into a pose
 * and queues a geometry callback that renders the model. The context-only constructor sets up the
 * penguin minion with its texture, a 0.5 shadow and cutout rendering.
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
import net.minecraft.world.entity.LivingEntity;
import net.tslat.aoa3.client.model.entities.minions.ModelPenguin;
import net.tslat.aoa3.port.render.LegacyModel;

import org.joml.Matrix4f;

/** Draws a minion with a legacy AoA model through the port layer. */
public final class NativeMinionRenderer<T extends LivingEntity>
        extends EntityRenderer<T, NativeMinionRenderer.State> {
    /**
     * Asked for a model on every draw; with a constructor reference such as ModelPenguin::new,
     * each draw gets a fresh model.
     */
    private final Supplier<LegacyModel> models;
    private final Identifier texture;
    private final boolean alpha;

    public NativeMinionRenderer(EntityRendererProvider.Context context) {
        this(context, ModelPenguin::new, "textures/entities/minions/penguin.png", 0.5f, false);
    }

    public NativeMinionRenderer(EntityRendererProvider.Context context,
                                Supplier<LegacyModel> models, String texture, float shadow, boolean alpha) {
        super(context);
        this.models = models;
        this.texture = AoaLegacy.id(texture);
        this.alpha = alpha;
        this.shadowRadius = shadow;
    }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.limb = entity.walkAnimation.position(partialTick);
        state.speed = entity.walkAnimation.speed(partialTick);
        state.pitch = entity.getXRot(partialTick);
        state.yaw = entity.getYRot(partialTick);
        // Head yaw is stored relative to the body; a head at 30 and a body at 10 give 20.
        state.headYaw = entity.getYHeadRot() - state.yaw;
    }

    @Override public void submit(State state, PoseStack stack, SubmitNodeCollector collector,
                                 CameraRenderState camera) {
        super.submit(state, stack, collector, camera);
        if (state.isInvisible) return;
        // Copied into locals so the deferred callback captures this frame's values.
        float age = state.ageInTicks, limb = state.limb, speed = state.speed, pitch = state.pitch, headYaw = state.headYaw;
        int light = state.lightCoords;
        stack.pushPose();
        // Turns the model to face 180 - yaw, then mirrors X and Y. The -1.5 shift in the flipped
        // space raises the origin by 1.5 blocks, so a model y of 24 sixteenths meets the entity's
        // feet.
        stack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180 - state.yaw)));
        stack.scale(-1, -1, 1);
        stack.translate(0, -1.5d, 0);
        collector.submitCustomGeometry(stack, alpha ? RenderTypes.entityTranslucent(texture) : RenderTypes.entityCutout(texture),
                (pose, buffer) -> {
                    // renderBuffered takes a PoseStack, so the callback's pose and normal matrices
                    // are copied into a fresh one.
                    PoseStack copy = new PoseStack();
                    copy.last().pose().set(pose.pose());
                    copy.last().normal().set(pose.normal());
                    // The -1 is a packed colour with every channel at full, the null is the entity
                    // argument, and 0.0625 scales model units of one sixteenth of a block.
                    models.get().renderBuffered(copy, buffer, light, OverlayTexture.NO_OVERLAY, -1,
                            null, limb, speed, age, headYaw, pitch, 0.0625f);
                });
        stack.popPose();
    }

    public static class State extends EntityRenderState {
        float limb, speed, pitch, yaw, headYaw;
    }
}
