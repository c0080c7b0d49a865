/*
 * Client rendering for the four Ancient Cavern bosses, plus registration of the projectile
 * renderer and the Kror client. One Renderer class serves all bosses, and a kind index 0..3
 * (Goldorth, Horon, Coniferon, Penumbra) picks id, texture, model, shadow and scale.
 * extractRenderState copies interpolated entity values into a State each frame. submit then poses
 * the stack and draws a legacy model through LegacyRenderContext bound for the draw call.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelConiferon;
import hu.belnevik.aoa.hunter.model.ModelGoldorth;
import hu.belnevik.aoa.hunter.model.ModelHoron;
import hu.belnevik.aoa.hunter.model.ModelPenumbra;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

import org.joml.Matrix4f;

public final class OriginalAncientCavernMobsClient {
    /** Snapshot owns the limb/body/head/death-roll values of one entity for a frame. */
public static final class State extends EntityRenderState { float limb, speed, pitch, bodyYaw, headYaw, swing, death; boolean riding; LegacyModelActorSnapshot actor; }

/**
 * Kinds map as 0 Goldorth, 1 Horon, 2 Coniferon, 3 Penumbra. The same indices drive id(), model()
 * and scale in Renderer, so they must stay in step.
 */
public static void register() {
    OriginalKrorClient.register();
    EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
    event.registerEntityRenderer(OriginalAncientCavernMobs.GOLDORTH.get(), context -> new Renderer(context, 0));
    event.registerEntityRenderer(OriginalAncientCavernMobs.HORON.get(), context -> new Renderer(context, 1));
    event.registerEntityRenderer(OriginalAncientCavernMobs.CONIFERON.get(), context -> new Renderer(context, 2));
    event.registerEntityRenderer(OriginalAncientCavernMobs.PENUMBRA.get(), context -> new Renderer(context, 3)); event.registerEntityRenderer(OriginalAncientCavernMobs.PENUMBRA_SHOT.get(), OriginalPenumbraShotRenderer::new);});
}

private static final class Renderer extends EntityRenderer<Monster, State> {
    final int kind;
/**
 * Shadow radius is about 0.3 for Penumbra, two thirds for Goldorth and 0.5 for Horon and
 * Coniferon.
 */
Renderer(EntityRendererProvider.Context context, int kind) { super(context); this.kind = kind; shadowRadius = kind == 3 ? 0.29999998F : kind == 0 ? 0.6666667F : 0.5F; } private String id() { return kind == 3 ? "penumbra" : kind == 2 ? "coniferon" : kind == 1 ? "horon" : "goldorth"; }
@Override public State createRenderState() { return new State(); }
/**
 * Everything submit needs is interpolated by partialTick here, because submit sees only the State,
 * never the entity.
 */
@Override public void extractRenderState(Monster entity, State state, float partialTick) {
    super.extractRenderState(entity, state, partialTick);
    state.limb = entity.walkAnimation.position(partialTick); state.speed = entity.walkAnimation.speed(partialTick);
    state.pitch = entity.getXRot(partialTick);
    state.bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
    // Head yaw is stored relative to the body, since the body rotation is applied separately in
    // submit.
    state.headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyYaw; OriginalKrorClient.track(entity); state.swing = entity.getSwingAnimation(partialTick);
    // Death time gets the partial tick added for a smooth roll; zero means not dying.
    state.death = entity.deathTime > 0 ? entity.deathTime + partialTick : 0F; state.riding = entity.isPassenger();
    state.actor = new LegacyModelActorSnapshot(entity.getId(), entity.getUUID(), AoaLegacy.id(id()), entity.getClass());
}
/**
 * Builds a fresh model instance on every call, so model fields set during a draw do not carry
 * between entities.
 */
private LegacyModel model() { return kind == 3 ? new ModelPenumbra() : kind == 2 ? new ModelConiferon() : kind == 1 ? new ModelHoron() : new ModelGoldorth(); }
@Override public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    // Selects this actor's UUID in OriginalKrorClient whenever the summed x, y and z offsets from
    // the camera are non-zero.
    super.submit(state, poseStack, collector, camera); if (state.x - camera.pos.x + state.y - camera.pos.y + state.z - camera.pos.z != 0D) OriginalKrorClient.select(state.actor.uuid());
    if (state.isInvisible) return;
    float limb = state.limb, speed = state.speed, age = state.ageInTicks, headYaw = state.headYaw, pitch = state.pitch, swing = state.swing;
    boolean riding = state.riding; int light = state.lightCoords; LegacyModelActorSnapshot actor = state.actor;
    // Turning by 180 minus body yaw faces the legacy model, which is authored facing the other
    // way, along the entity's heading.
    poseStack.pushPose(); poseStack.mulPose(new Matrix4f().rotationY((float)Math.toRadians(180F - state.bodyYaw)));
    // Death roll tilts toward 90 degrees as the square root of (death - 1) / 20 * 1.6. At death 11
    // that is sqrt(0.8), about 0.894, or roughly 80 degrees, and it reaches the full 90 at 13.5
    // ticks.
    if (state.death > 0F) poseStack.mulPose(new Matrix4f().rotationZ((float)Math.toRadians(Math.min(1D, Math.sqrt((state.death - 1F) / 20F * 1.6D)) * 90D)));
    // Coniferon and Penumbra draw at 1.5, the others at 1.2. Negating x and y flips into the
    // legacy model's upside-down space, and the translate lifts the model onto the ground.
    float scale = kind >= 2 ? 1.5F : 1.2F; poseStack.scale(-scale, -scale, scale); poseStack.translate(0F, -1.501F, 0F);
    // The collector's pose and normal are copied into a new PoseStack for the legacy renderer. The
    // context binding is closed by try-with-resources after the draw. The model must implement
    // NativeSnapshotModel or the cast throws, and 0.0625 is one sixteenth of a block per model
    // unit.
    collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(AoaLegacy.id("textures/entities/boss/" + id() + "/" + id() + ".png")), (pose, consumer) -> { PoseStack ms = new PoseStack(); ms.last().pose().set(pose.pose()); ms.last().normal().set(pose.normal()); LegacyModel model = model(); model.swingProgress = swing; model.isRiding = riding; model.isChild = false; try (var scope = LegacyRenderContext.bind(new LegacyRenderContext(ms, consumer, light, OverlayTexture.NO_OVERLAY, -1))) { ((NativeSnapshotModel) model).aoa$renderSnapshot(actor, limb, speed, age, headYaw, pitch, 0.0625F); } });
    // Pairs with the pushPose above so the rotation, roll and scale do not leak to later
    // renderers.
    poseStack.popPose();
}
}
private OriginalAncientCavernMobsClient() {}
}
