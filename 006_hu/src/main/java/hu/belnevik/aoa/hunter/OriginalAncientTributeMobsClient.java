/*
 * Supplies client rendering for the ancient tribute mobs. register adds a listener that binds one
 * Renderer to the entity type of every Kind. Each frame, extractRenderState copies
 * partial-tick-interpolated animation values from the mob into a State. submit reads only that
 * State, applies body yaw, a death tip-over and the model flip, then queues custom geometry. The
 * queued callback later builds a fresh legacy model for the Kind and draws it from the captured
 * snapshot.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelAngelica;
import hu.belnevik.aoa.hunter.model.ModelBloodsucker;
import hu.belnevik.aoa.hunter.model.ModelFlowerface;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

import org.joml.Matrix4f;

public final class OriginalAncientTributeMobsClient {
    /**
     * Unchecked cast that lets the wildcard type for each Kind be passed where registration
     * expects an EntityType of Mob; it holds only if every Kind's type creates Mob instances.
     */
    @SuppressWarnings("unchecked")
    private static EntityType<Mob> type(EntityType<?> type) {
        return (EntityType<Mob>) type;
    }

    public static void register() {
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            // Looping over values() gives any new Kind a renderer here, but model() must also gain
            // a case for it or its switch will not compile.
            for (OriginalAncientTributeMobs.Kind kind : OriginalAncientTributeMobs.Kind.values()) {
                event.registerEntityRenderer(type(OriginalAncientTributeMobs.type(kind)),
                        context -> new Renderer(context, kind));
            }
        });
    }

    /**
     * Per-frame snapshot written by extractRenderState and read by submit; death is 0 while alive,
     * otherwise ticks since death plus the partial tick.
     */
    public static final class State extends EntityRenderState {
        float scale = 1F;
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

    private static final class Renderer extends EntityRenderer<Mob, State> {
        final OriginalAncientTributeMobs.Kind kind;

        Renderer(EntityRendererProvider.Context context, OriginalAncientTributeMobs.Kind kind) {
            super(context);
            this.kind = kind;
            // Shadow radius is a third of the kind's width, so a width of 0.9 gives 0.3.
            this.shadowRadius = kind.width / 3F;
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(Mob mob, State state, float partial) {
            super.extractRenderState(mob, state, partial);
            state.limb = mob.walkAnimation.position(partial);
            state.speed = mob.walkAnimation.speed(partial);
            state.pitch = mob.getXRot(partial);
            state.bodyYaw = Mth.rotLerp(partial, mob.yBodyRotO, mob.yBodyRot);
            // Stored relative to the body because submit applies body yaw as a separate rotation;
            // a head at 100 degrees over a body at 90 gives 10.
            state.headYaw = Mth.rotLerp(partial, mob.yHeadRotO, mob.yHeadRot) - state.bodyYaw;
            state.swing = mob.getSwingAnimation(partial);
            state.death = mob.deathTime > 0 ? mob.deathTime + partial : 0;
            state.riding = mob.isPassenger();
            state.scale = 1F;
            state.actor = new LegacyModelActorSnapshot(
                    mob.getId(),
                    mob.getUUID(),
                    AoaLegacy.id(kind.id),
                    mob.getClass()
            );
        }

        /**
         * Returns a new instance on every call, so the fields submit sets on it never carry over
         * between draws.
         */
        private LegacyModel model() {
            return switch (kind) {
                case BLOODSUCKER -> new ModelBloodsucker();
                case ANGELICA -> new ModelAngelica();
                case FLOWERFACE -> new ModelFlowerface();
            };
        }

        @Override
        public void submit(State state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState camera) {
            super.submit(state, stack, collector, camera);
            if (state.isInvisible) return;
            // Copied into locals so the deferred geometry callback captures these values, not the
            // State object.
            float limb = state.limb;
            float speed = state.speed;
            float age = state.ageInTicks;
            float headYaw = state.headYaw;
            float pitch = state.pitch;
            float swing = state.swing;
            boolean riding = state.riding;
            int light = state.lightCoords;
            LegacyModelActorSnapshot actor = state.actor;

            stack.pushPose();
            stack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180F - state.bodyYaw)));
            if (state.death > 0) {
                // Grows with the square root of death time and clamps at 1: death 1 gives 0, death
                // 11 gives sqrt(0.8), about 0.89 or 80 degrees, and from 13.5 on the full 90
                // degrees about Z.
                double death = Math.min(1.0, Math.sqrt((state.death - 1F) / 20F * 1.6));
                stack.mulPose(new Matrix4f().rotationZ((float) Math.toRadians(90D * death)));
            }
            // Negating X and Y flips the legacy model upright; the translation then runs in
            // flipped space, so -1.501 lifts it about 1.5 blocks.
            stack.scale(-state.scale, -state.scale, state.scale);
            stack.translate(0F, -1.501F, 0F);

            collector.submitCustomGeometry(
                    stack,
                    RenderTypes.entityCutout(AoaLegacy.id(kind.texture())),
                    (pose, buffer) -> {
                        // Rebuilds a PoseStack whose top entry matches the pose and normal handed
                        // in at draw time.
                        PoseStack nativePose = new PoseStack();
                        nativePose.last().pose().set(pose.pose());
                        nativePose.last().normal().set(pose.normal());
                        LegacyModel model = model();
                        model.swingProgress = swing;
                        model.isRiding = riding;
                        model.isChild = false;
                        // The context stays bound only inside the try block, and is released even
                        // if drawing throws; 0.0625F is 1/16, the per-unit scale passed to the
                        // model.
                        try (LegacyRenderContext.Scope context = LegacyRenderContext.bind(
                                new LegacyRenderContext(nativePose, buffer, light, OverlayTexture.NO_OVERLAY, -1)
                        )) {
                            ((NativeSnapshotModel) model)
                                    .aoa$renderSnapshot(actor, limb, speed, age, headYaw, pitch, 0.0625F);
                        }
                    }
            );
            stack.popPose();
        }
    }

    private OriginalAncientTributeMobsClient() {
    }
}
