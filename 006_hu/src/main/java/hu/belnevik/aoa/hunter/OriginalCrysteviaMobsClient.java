/*
 * Client side of the Crystevia mobs. It binds one renderer per construct kind, plus renderers for
 * the two shot types, once the renderer event fires. For each mob and frame, extractRenderState
 * copies interpolated animation values from the entity into a State. submit then reads only that
 * State: it builds the pose and defers drawing to a geometry callback, which creates a legacy
 * model and renders it inside a bound LegacyRenderContext. For the Crystocore, tracking and
 * selection go through OriginalKrorClient, which is registered first.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelConstructOfFlight;
import hu.belnevik.aoa.hunter.model.ModelConstructOfMind;
import hu.belnevik.aoa.hunter.model.ModelConstructOfRange;
import hu.belnevik.aoa.hunter.model.ModelConstructOfResistance;
import hu.belnevik.aoa.hunter.model.ModelConstructOfSpeed;
import hu.belnevik.aoa.hunter.model.ModelConstructOfStrength;
import hu.belnevik.aoa.hunter.model.ModelConstructOfTerror;
import hu.belnevik.aoa.hunter.model.ModelCrystocore;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public final class OriginalCrysteviaMobsClient {
    /**
     * Unchecked narrowing; every value passed in comes from TYPES, whose factories build
     * OriginalConstructMob instances.
     */
    @SuppressWarnings("unchecked")
    private static EntityType<OriginalConstructMob> type(EntityType<?> value) {
        return (EntityType<OriginalConstructMob>) value;
    }

    /**
     * The listener reads TYPES, SHOT and TERROR_SHOT when the event fires, so
     * OriginalCrysteviaMobs.register() must have run by then or no construct renderers are bound.
     */
    public static void register() {
        OriginalKrorClient.register();
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            OriginalCrysteviaMobs.TYPES.forEach((kind, registered) ->
                    event.registerEntityRenderer(type(registered.get()), context -> new Renderer(context, kind)));
            event.registerEntityRenderer(OriginalCrysteviaMobs.SHOT.get(), OriginalConstructShotRenderer::new);
            event.registerEntityRenderer(OriginalCrysteviaMobs.TERROR_SHOT.get(), OriginalConstructShotRenderer::new);
        });
    }

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit; crystal is written only
     * for the Crystocore and keeps its default 0 for other kinds.
     */
    public static final class State extends EntityRenderState {
        int crystal;
        float limb;
        float speed;
        float pitch;
        float bodyYaw;
        float headYaw;
        float swing;
        float death;
        boolean riding;
        LegacyModelActorSnapshot actor;
    }

    private static final class Renderer extends EntityRenderer<OriginalConstructMob, State> {
        final OriginalCrysteviaMobs.Kind kind;

        Renderer(EntityRendererProvider.Context context, OriginalCrysteviaMobs.Kind kind) {
            super(context);
            this.kind = kind;
            // The shadow scales with hitbox width, so the Crystocore's 2.5 gives about 0.83.
            this.shadowRadius = kind.width / 3F;
        }

        @Override
        public State createRenderState() { return new State(); }

        @Override
        public void extractRenderState(OriginalConstructMob entity, State state, float tick) {
            super.extractRenderState(entity, state, tick);
            state.limb = entity.walkAnimation.position(tick);
            state.speed = entity.walkAnimation.speed(tick);
            state.pitch = entity.getXRot(tick);
            // Both yaws are interpolated with the partial tick, and the head yaw is stored
            // relative to the body because submit already rotates the whole pose by the body yaw.
            state.bodyYaw = Mth.rotLerp(tick, entity.yBodyRotO, entity.yBodyRot);
            state.headYaw = Mth.rotLerp(tick, entity.yHeadRotO, entity.yHeadRot) - state.bodyYaw;
            state.swing = entity.getSwingAnimation(tick);
            // Adds the partial tick so the death tilt moves smoothly, for example deathTime 5 at
            // tick 0.5 gives 5.5; a living mob stays at 0 and gets no tilt.
            state.death = entity.deathTime > 0 ? entity.deathTime + tick : 0;
            state.riding = entity.isPassenger();
            // Only the boss reports which crystal is active, which picks its texture, and it is
            // handed to OriginalKrorClient for tracking.
            if (entity instanceof OriginalCrystocore crystocore) {
                OriginalKrorClient.track(crystocore);
                state.crystal = crystocore.crystalState();
            }
            state.actor = new LegacyModelActorSnapshot(entity.getId(), entity.getUUID(), AoaLegacy.id(kind.id), entity.getClass());
        }

        /**
         * Returns a new model on every call, and the geometry callback calls it once per draw, so
         * swing and riding flags never leak between mobs.
         */
        private LegacyModel model() {
            return switch (kind) {
                case FLIGHT -> new ModelConstructOfFlight();
                case MIND -> new ModelConstructOfMind();
                case RANGE -> new ModelConstructOfRange();
                case RESISTANCE -> new ModelConstructOfResistance();
                case SPEED -> new ModelConstructOfSpeed();
                case STRENGTH -> new ModelConstructOfStrength();
                case TERROR -> new ModelConstructOfTerror();
                case CRYSTOCORE -> new ModelCrystocore();
            };
        }

        @Override
        public void submit(State state, PoseStack stack, net.minecraft.client.renderer.SubmitNodeCollector collector, CameraRenderState camera) {
            super.submit(state, stack, collector, camera);
            // Selection happens before the invisibility return, so an invisible Crystocore is
            // still selected; it is skipped only when the summed x, y and z offsets from the
            // camera come to exactly zero.
            if (kind == OriginalCrysteviaMobs.Kind.CRYSTOCORE
                    && state.x - camera.pos.x + state.y - camera.pos.y + state.z - camera.pos.z != 0D)
                OriginalKrorClient.select(state.actor.uuid());
            if (state.isInvisible) return;
            // Copied into locals so the deferred geometry callback captures fixed values rather
            // than reading the State object later.
            float limb = state.limb, speed = state.speed, age = state.ageInTicks;
            float yaw = state.headYaw, pitch = state.pitch, swing = state.swing;
            boolean riding = state.riding;
            int light = state.lightCoords;
            var actor = state.actor;
            stack.pushPose();
            stack.mulPose(new org.joml.Matrix4f().rotationY((float) Math.toRadians(180F - state.bodyYaw)));
            // The tilt is min(1, sqrt((death − 1) / 20 · 1.6)) · 90 degrees; death 6 gives
            // sqrt(0.4) ≈ 0.632, about 57°, and the full 90° is reached once death is 13.5 or
            // more.
            if (state.death > 0F) stack.mulPose(new org.joml.Matrix4f().rotationZ(
                    (float) Math.toRadians(Math.min(1D, Math.sqrt((state.death - 1F) / 20F * 1.6D)) * 90D)));
            // The Crystocore model is drawn at double size; the negative x and y scale with the
            // −1.501 lift follow the usual flip for legacy entity models, whose y axis points
            // down.
            float scale = kind == OriginalCrysteviaMobs.Kind.CRYSTOCORE ? 2F : 1F;
            stack.scale(-scale, -scale, scale);
            stack.translate(0F, -1.501F, 0F);
            // The crystal index is clamped to 0–5 before it picks one of six boss textures, so 7
            // draws the last one and −1 the first; constructs use construct_of_ plus their id
            // without the prefix.
            collector.submitCustomGeometry(stack, OriginalHunterAlphaMaterial.forTexture(AoaLegacy.id(kind == OriginalCrysteviaMobs.Kind.CRYSTOCORE
                    ? "textures/entities/boss/crystocore/crystocore_" + new String[]{"poison", "blindness", "weakness", "nausea", "wither", "slowness"}[Math.max(0, Math.min(5, state.crystal))] + ".png"
                    : "textures/entities/mobs/crystevia/construct_of_" + kind.id.substring("construct_".length()) + ".png")),
                    (pose, consumer) -> {
                        // The legacy context takes a PoseStack, so the callback's pose and normal
                        // matrices are copied into a fresh one.
                        var local = new PoseStack();
                        local.last().pose().set(pose.pose());
                        local.last().normal().set(pose.normal());
                        var model = model();
                        model.swingProgress = swing;
                        model.isRiding = riding;
                        model.isChild = false;
                        // The try-with-resources unbinds the context right after the model
                        // renders; 0.0625 is the 1/16 block-per-pixel scale, and −1 is passed as
                        // the context's colour value.
                        try (var ignored = LegacyRenderContext.bind(new LegacyRenderContext(local, consumer,
                                light, OverlayTexture.NO_OVERLAY, -1))) {
                            ((NativeSnapshotModel) model).aoa$renderSnapshot(actor, limb, speed, age, yaw, pitch, 0.0625F);
                        }
                    });
            // Pops the pose pushed before the body rotation, so the tilt and scale never reach
            // later entities.
            stack.popPose();
        }
    }

    /**
     * Static holder only; it is never instantiated.
     */
    private OriginalCrysteviaMobsClient() { }
}
