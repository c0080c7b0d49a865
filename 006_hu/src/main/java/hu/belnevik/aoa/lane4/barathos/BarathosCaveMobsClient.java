/*
 * Client-side renderers for every cave mob kind, plus Barathos bosses, minions and projectiles.
 * One generic Renderer copies animation values from the entity into a State during extraction. In
 * submit, that State drives pose setup: yaw, death tilt and a mirrored scale. The model draw is
 * then queued as custom geometry that runs a LegacyModel inside a bound LegacyRenderContext.
 * Projectile types get a bare EntityRenderer with no model. The listener reads
 * BarathosCaveMobs.TYPES when the event fires, so the common register() must have run first.
 */
package hu.belnevik.aoa.lane4.barathos;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane4.barathos.model.ModelArkback;
import hu.belnevik.aoa.lane4.barathos.model.ModelBaronBomb;
import hu.belnevik.aoa.lane4.barathos.model.ModelBaroness;
import hu.belnevik.aoa.lane4.barathos.model.ModelCryptid;
import hu.belnevik.aoa.lane4.barathos.model.ModelEchodar;
import hu.belnevik.aoa.lane4.barathos.model.ModelEilosapien;
import hu.belnevik.aoa.lane4.barathos.model.ModelEmperorBeast;
import hu.belnevik.aoa.lane4.barathos.model.ModelHiveKing;
import hu.belnevik.aoa.lane4.barathos.model.ModelHiveSoldier;
import hu.belnevik.aoa.lane4.barathos.model.ModelKeeler;
import hu.belnevik.aoa.lane4.barathos.model.ModelNospike;
import hu.belnevik.aoa.lane4.barathos.model.ModelParasect;
import hu.belnevik.aoa.lane4.barathos.model.ModelRamradon;
import hu.belnevik.aoa.lane4.barathos.model.ModelSquiggler;
import hu.belnevik.aoa.lane4.barathos.model.ModelTharafly;

import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyRenderContext;

import org.joml.Matrix4f;

public final class BarathosCaveMobsClient {
    private BarathosCaveMobsClient() {
    }

    public static void register() {
        BaronSniperClient.register();
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(renderers -> {
            // Shadow radius is a third of the hitbox width, e.g. 3.8 / 3 ≈ 1.27 for ARKBACK, and
            // the scale doubles for the retaliate-only kinds.
            BarathosCaveMobs.TYPES.forEach((kind, registryObject) -> renderers
                    .registerEntityRenderer(registryObject.get(),
                            context -> new Renderer<>(context, models(kind),
                                    "textures/entities/mobs/barathos/" + kind.id + ".png", kind.width / 3F,
                                    kind.scale())));
            renderers.registerEntityRenderer(BarathosBosses.BARONESS.get(), context -> new Renderer<>(context,
                    ModelBaroness::new, "textures/entities/boss/baroness/baroness.png", .5F, 1F));
            renderers.registerEntityRenderer(BarathosBosses.BOMB.get(),
                    context -> new Renderer<>(context, ModelBaronBomb::new, "textures/entities/misc/baron_bomb.png",
                            .25F, 1F));
            renderers.registerEntityRenderer(BarathosBosses.HIVE_KING.get(), context -> new Renderer<>(context,
                    ModelHiveKing::new, "textures/entities/boss/hiveking/hive_king.png", .4F, 1F));
            renderers.registerEntityRenderer(BarathosBosses.WORKER.get(), context -> new Renderer<>(context,
                    ModelHiveSoldier::new, "textures/entities/minions/hive_soldier.png", 1F / 3F, 1F));
            // Uses the same model and texture as the hive worker, but with a smaller shadow.
            renderers.registerEntityRenderer(BarathosStaffs.HIVE_SOLDIER.get(), context -> new Renderer<>(context,
                    ModelHiveSoldier::new, "textures/entities/minions/hive_soldier.png", .1875F, 1F));
            // Projectiles use the plain render state and add no model drawing.
            renderers.registerEntityRenderer(BaronSniper.SLUG.get(),
                    (EntityRendererProvider<BaronSniper.Slug>) context -> new EntityRenderer<BaronSniper.Slug, EntityRenderState>(context) {
                        @Override
                        public EntityRenderState createRenderState() {
                            return new EntityRenderState();
                        }
                    });
            renderers.registerEntityRenderer(BarathosStaffs.FIREFLY.get(),
                    (EntityRendererProvider<FireflyShot>) context -> new EntityRenderer<FireflyShot, EntityRenderState>(context) {
                        @Override
                        public EntityRenderState createRenderState() {
                            return new EntityRenderState();
                        }
                    });
            renderers.registerEntityRenderer(BarathosBosses.SHOT.get(),
                    (EntityRendererProvider<BaronessShot>) context -> new EntityRenderer<BaronessShot, EntityRenderState>(context) {
                        @Override
                        public EntityRenderState createRenderState() {
                            return new EntityRenderState();
                        }
                    });
        });
    }

    /**
     * The switch expression has no default, so adding a Kind constant without a case here stops
     * compilation.
     */
    private static Supplier<LegacyModel> models(BarathosCaveMobs.Kind kind) {
        return switch (kind) {
            case ARKBACK -> ModelArkback::new;
            case ECHODAR -> ModelEchodar::new;
            case EILOSAPIEN -> ModelEilosapien::new;
            case EMPEROR_BEAST -> ModelEmperorBeast::new;
            case NOSPIKE -> ModelNospike::new;
            case RAMRADON -> ModelRamradon::new;
            case THARAFLY -> ModelTharafly::new;
            case CRYPTID -> ModelCryptid::new;
            case KEELER -> ModelKeeler::new;
            case PARASECT -> ModelParasect::new;
            case SQUIGGLER -> ModelSquiggler::new;
        };
    }

    /**
     * Per-frame snapshot copied from the entity, so submit never touches the entity itself.
     */
    private static final class State extends EntityRenderState {
        float limb;
        float speed;
        float pitch;
        float bodyYaw;
        float headYaw;
        float swing;
        float death;
        /**
         * 1 for everything except HiveKing, where growth() / 100 scales the model; a value of 0
         * hides it entirely.
         */
        float growth;
        boolean riding;
        boolean shield;
        boolean bomb;
    }

    private static final class Renderer<T extends Entity> extends EntityRenderer<T, State> {
        /**
         * Invoked inside every geometry callback, so each draw builds a fresh model instance.
         */
        private final Supplier<LegacyModel> model;
        private final Identifier texture;
        private final float scale;

        Renderer(EntityRendererProvider.Context context, Supplier<LegacyModel> model, String texturePath,
                float shadowRadius, float scale) {
            super(context);
            this.model = model;
            texture = AoaLegacy.id(texturePath);
            this.scale = scale;
            // The inherited shadowRadius field is set after super() so it overrides the base
            // value.
            this.shadowRadius = shadowRadius;
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(T entity, State state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            state.bomb = entity instanceof BaronBomb;
            // Shield is true only for a Baroness whose shielded() reports true; all other entities
            // leave it false.
            state.shield = entity instanceof Baroness baroness && baroness.shielded();
            state.growth = entity instanceof HiveKing king ? king.growth() / 100F : 1F;
            if (entity instanceof LivingEntity living) {
                state.limb = living.walkAnimation.position(partialTick);
                state.speed = living.walkAnimation.speed(partialTick);
                state.pitch = living.getXRot(partialTick);
                state.bodyYaw = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
                // Head yaw is stored relative to the interpolated body yaw, since the pose is
                // already rotated by body yaw.
                state.headYaw = Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - state.bodyYaw;
                state.swing = living.getSwingAnimation(partialTick);
                // Stays 0 while alive; while dying it adds the partial tick so the tilt below
                // advances smoothly between ticks.
                state.death = living.deathTime > 0 ? living.deathTime + partialTick : 0F;
                state.riding = living.isPassenger();
            }
        }

        @Override
        public void submit(State state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState cameraState) {
            super.submit(state, stack, collector, cameraState);
            // An invisible entity is skipped unless shielded; in that case the body is not drawn
            // below, but the aura still is.
            if (state.growth == 0F || state.isInvisible && !state.shield) {
                return;
            }
            stack.pushPose();
            float size = scale * state.growth;
            // The bomb is only flipped about X, with no yaw, death tilt, scale or offset.
            if (state.bomb) {
                stack.mulPose(new Matrix4f().rotationX(Mth.PI));
            } else {
                stack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180F - state.bodyYaw)));
                if (state.death > 0F) {
                    // Example: death 1 gives 0 degrees; death 6 gives sqrt(5 / 20 * 1.6) ≈ 0.632,
                    // about 57 degrees; from death 13.5 the root reaches 1, so the tilt stays
                    // capped at 90 degrees.
                    double tilt = Math
                            .min(1D,
                                    Math.sqrt(Math.max(0D, (state.death - 1F) / 20F * 1.6D)))
                            * 90D;
                    stack.mulPose(new Matrix4f().rotationZ((float) Math.toRadians(tilt)));
                }
                // Negative x and y flip the model into this renderer's orientation, and size
                // combines the per-type scale with HiveKing growth.
                stack.scale(-size, -size, size);
                stack.translate(0D, -1.501D, 0D);
            }
            if (!state.isInvisible) {
                // A shielded Baroness swaps its normal texture for the invulnerable one.
                render(state, stack, collector, RenderTypes.entityCutout(state.shield
                        ? AoaLegacy.id("textures/entities/boss/baroness/invulnerable_baroness.png")
                        : texture), state.lightCoords, -1);
            }
            if (state.shield) {
                // The UV offset grows with age, so the swirl texture scrolls over time.
                float offset = state.ageInTicks * .01F;
                render(state, stack, collector,
                        RenderTypes.energySwirl(AoaLegacy.id("textures/entities/misc/invulnerability_aura.png"),
                                offset, offset),
                        15_728_880, -8_355_712);
            }
            stack.popPose();
        }

        private void render(State state, PoseStack stack, SubmitNodeCollector collector, RenderType type, int light,
                int tint) {
            // State values are copied into locals so the deferred callback captures plain values
            // rather than the state object.
            float limb = state.limb;
            float speed = state.speed;
            float ageInTicks = state.ageInTicks;
            float headYaw = state.headYaw;
            float pitch = state.pitch;
            float swing = state.swing;
            boolean riding = state.riding;
            collector.submitCustomGeometry(stack, type, (pose, consumer) -> {
                // The local stack starts from the collector's pose and normal, so the model's own
                // transforms build on the pose set up in submit.
                PoseStack localStack = new PoseStack();
                localStack.last().pose().set(pose.pose());
                localStack.last().normal().set(pose.normal());
                LegacyModel model = this.model.get();
                model.swingProgress = swing;
                model.isRiding = riding;
                model.isChild = false;
                // The context is bound only for this draw and released when the try block closes.
                try (LegacyRenderContext.Scope scope = LegacyRenderContext
                        .bind(new LegacyRenderContext(localStack, consumer, light, OverlayTexture.NO_OVERLAY, tint))) {
                    model.render(null, limb, speed, ageInTicks, headYaw, pitch, .0625F);
                }
            });
        }
    }
}
