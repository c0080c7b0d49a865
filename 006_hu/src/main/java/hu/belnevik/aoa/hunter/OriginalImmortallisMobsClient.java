/*
 * Client side of the Immortallis mobs. It registers one renderer per mob kind and one for the
 * spiritual shot, and it installs the spawner that places client-only Visage illusions. Each
 * frame, extractRenderState copies interpolated animation values from the mob into a State. submit
 * then applies body yaw, the death tilt and scale, and picks a render type. It defers the actual
 * drawing to a geometry callback, which builds a fresh legacy model and renders it while a
 * LegacyRenderContext is bound. Only URIOH is scaled by health, and that scale affects both its
 * model and its shadow.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelFenix;
import hu.belnevik.aoa.hunter.model.ModelFlash;
import hu.belnevik.aoa.hunter.model.ModelGhastus;
import hu.belnevik.aoa.hunter.model.ModelGoldCreature;
import hu.belnevik.aoa.hunter.model.ModelKlobber;
import hu.belnevik.aoa.hunter.model.ModelMirage;
import hu.belnevik.aoa.hunter.model.ModelProshield;
import hu.belnevik.aoa.hunter.model.ModelReaver;
import hu.belnevik.aoa.hunter.model.ModelShavo;
import hu.belnevik.aoa.hunter.model.ModelSkeledon;
import hu.belnevik.aoa.hunter.model.ModelSkelekyte;
import hu.belnevik.aoa.hunter.model.ModelUrioh;
import hu.belnevik.aoa.hunter.model.ModelUrv;
import hu.belnevik.aoa.hunter.model.ModelVisage;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

import org.joml.Matrix4f;

public final class OriginalImmortallisMobsClient {
    /**
     * Unchecked cast that narrows the wildcard types held in TYPES so registerEntityRenderer
     * accepts them. Generics are erased, so nothing is checked at runtime.
     */
    private static EntityType<OriginalImmortallisMob> type(EntityType<?> type) {
        return (EntityType<OriginalImmortallisMob>)type;
    }

    public static void register() {
        // Hands spawnVisageGhost to OriginalVisage so that Visage illusions can be created on the
        // client.
        OriginalVisage.installClientGhostSpawner(OriginalImmortallisMobsClient::spawnVisageGhost);
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            // Each kind gets its own Renderer bound to that kind, so the model, texture and shadow
            // follow the kind rather than the entity class.
            OriginalImmortallisMobs.TYPES.forEach((kind,type) -> event.registerEntityRenderer(type(type.get()), context -> new Renderer(context, kind)));
            event.registerEntityRenderer(OriginalImmortallisMobs.SPIRITUAL_SHOT.get(), OriginalSpiritualShotRenderer::new);
        });
    }

    /**
     * Throws if the master is not in a ClientLevel, so it must only be reached on the client.
     */
    private static void spawnVisageGhost(OriginalVisage master) {
        if (master.level() instanceof ClientLevel level) {
            var ghost = new OriginalVisage((EntityType)OriginalImmortallisMobs.TYPES.get(OriginalImmortallisMobs.Kind.VISAGE).get(),level,master);
            // nextFloat is in [0,1), so times 10 minus 5 gives [-5,5), and the int cast truncates
            // toward zero. Offsets are therefore whole blocks from -4 to 4. For example, 0.95
            // gives 4.5 and then 4, while 0.02 gives -4.8 and then -4.
            double x = master.getX() + (int)(master.getRandom().nextFloat() * 10f - 5f);
            double z = master.getZ() + (int)(master.getRandom().nextFloat() * 10f - 5f);
            // Y is the top of the motion-blocking heightmap at the column containing x and z, so
            // the ghost is placed on the surface there.
            ghost.setPos(x,level.getHeight(Heightmap.Types.MOTION_BLOCKING,Mth.floor(x),Mth.floor(z)),z);
            // Client-only illusions take the first free negative entity ID
            int id = -1;
            // Counts down from -1 until no entity holds the ID. The MIN_VALUE check stops the
            // decrement from wrapping around to Integer.MAX_VALUE.
            while (level.getEntity(id) != null) {
                if (id == Integer.MIN_VALUE) {
                    throw new IllegalStateException("No free negative client illusion ID");
                }
                id--;
            }
            ghost.setId(id);
            level.addEntity(ghost);
        } else {
            throw new IllegalStateException("Visage illusion requires actual physical client level");
        }
    }

    /**
     * Per-frame snapshot that submit reads. scale defaults to 1, and a death value of 0 means the
     * mob is not dying.
     */
    public static final class State extends EntityRenderState {
        float scale = 1f, limb, speed, pitch, bodyYaw, headYaw, swing, death;
        boolean riding;
        LegacyModelActorSnapshot actor;
    }

    private static final class Renderer extends EntityRenderer<OriginalImmortallisMob,State> {
        final OriginalImmortallisMobs.Kind kind;

        Renderer(EntityRendererProvider.Context context, OriginalImmortallisMobs.Kind kind) {
            super(context);
            this.kind = kind;
            // Initial shadow radius. For URIOH, getShadowRadius replaces it with a health-scaled
            // value.
            shadowRadius = kind.width / 3f;
        }

        @Override
        public State createRenderState() {
            return new State();
        }

        @Override
        public void extractRenderState(OriginalImmortallisMob mob, State state, float partialTicks) {
            super.extractRenderState(mob,state,partialTicks);
            state.limb = mob.walkAnimation.position(partialTicks);
            state.speed = mob.walkAnimation.speed(partialTicks);
            state.pitch = mob.getXRot(partialTicks);
            state.bodyYaw = Mth.rotLerp(partialTicks,mob.yBodyRotO,mob.yBodyRot);
            // Head yaw is stored relative to body yaw, because submit already rotates the whole
            // model by body yaw. rotLerp interpolates both angles across the wrap at plus or minus
            // 180 degrees.
            state.headYaw = Mth.rotLerp(partialTicks,mob.yHeadRotO,mob.yHeadRot) - state.bodyYaw;
            state.swing = mob.getSwingAnimation(partialTicks);
            // Death time in ticks plus the partial tick, so the tilt animates smoothly. It is 0
            // while the mob is alive.
            state.death = mob.deathTime > 0 ? mob.deathTime + partialTicks : 0f;
            state.riding = mob.isPassenger();
            state.scale = kind == OriginalImmortallisMobs.Kind.URIOH ? mob.healthScale() : 1f;
            // Identifies this mob to the legacy model by entity ID, UUID, the kind's resource id
            // and its class.
            state.actor = new LegacyModelActorSnapshot(mob.getId(),mob.getUUID(),AoaLegacy.id(kind.id),mob.getClass());
        }

        /**
         * Returns a new model on every call. It is called inside the deferred geometry callback,
         * so each draw sets its own swing and riding fields. GOLDUS and GOLDUM share one model.
         */
        private LegacyModel model() {
            return switch (kind) {
                case GHASTUS -> new ModelGhastus();
                case URV -> new ModelUrv();
                case VISAGE -> new ModelVisage();
                case FLASH -> new ModelFlash();
                case GOLDUS, GOLDUM -> new ModelGoldCreature();
                case FENIX -> new ModelFenix();
                case SHAVO -> new ModelShavo();
                case MIRAGE -> new ModelMirage();
                case SKELEDON -> new ModelSkeledon();
                case SKELEKYTE -> new ModelSkelekyte();
                case PROSHIELD -> new ModelProshield();
                case REAVER -> new ModelReaver();
                case URIOH -> new ModelUrioh();
                case KLOBBER -> new ModelKlobber();
            };
        }

        @Override
        protected float getShadowRadius(State state) {
            // URIOH scales the base radius by health scale. For example, a width of 3 with scale
            // 0.5 gives 3 / 3 * 0.5 = 0.5.
            return kind == OriginalImmortallisMobs.Kind.URIOH
                    ? kind.width / 3f * state.scale : super.getShadowRadius(state);
        }

        @Override
        public void submit(State state, PoseStack stack, SubmitNodeCollector collector,
                           CameraRenderState camera) {
            super.submit(state,stack,collector,camera);
            if (state.isInvisible) return;
            // Values are copied into locals so the deferred callback captures plain numbers
            // instead of reading the State later.
            float limb = state.limb, speed = state.speed, age = state.ageInTicks,
                head = state.headYaw, pitch = state.pitch, swing = state.swing;
            boolean riding = state.riding;
            int light=state.lightCoords;
            var actor = state.actor;
            stack.pushPose();
            // Turns the model by 180 minus the body yaw so it faces the mob's direction.
            stack.mulPose(new Matrix4f().rotationY((float)Math.toRadians(180-state.bodyYaw)));
            if (state.death > 0) {
                // Tilt progress is min(1, sqrt((death - 1) / 20 * 1.6)), applied as that fraction
                // of 90 degrees about Z. Death 1 gives 0 degrees, death 6 gives sqrt(0.4), about
                // 0.63 or roughly 57 degrees, and from 13.5 on the tilt stays at a full 90
                // degrees.
                double progress = Math.min(1.0, Math.sqrt((state.death-1) / 20f * 1.6));
                stack.mulPose(new Matrix4f().rotationZ((float)Math.toRadians(progress*90)));
            }
            float scale = state.scale;
            // The same scale is applied on every axis. Negating X and Y mirrors the pose into the
            // legacy model's axis orientation before the fixed 1.501 offset is applied.
            stack.scale(-scale,-scale,scale);
            stack.translate(0,-1.501f,0);
            var texture = AoaLegacy.id(kind.texture());
            // The listed kinds, plus any kind whose skeletal() is true, use the hunter alpha
            // material for their texture. Every other kind uses entityCutout.
            var type = kind == OriginalImmortallisMobs.Kind.REAVER
                    || kind == OriginalImmortallisMobs.Kind.URIOH
                    || kind.skeletal()
                    || kind == OriginalImmortallisMobs.Kind.FENIX
                    || kind == OriginalImmortallisMobs.Kind.SHAVO
                    || kind == OriginalImmortallisMobs.Kind.GHASTUS
                    || kind == OriginalImmortallisMobs.Kind.URV
                    || kind == OriginalImmortallisMobs.Kind.VISAGE
                    ? OriginalHunterAlphaMaterial.forTexture(texture) : RenderTypes.entityCutout(texture);
            collector.submitCustomGeometry(stack, type, (pose, consumer) -> {
                // Rebuilds a PoseStack from the callback's pose so the legacy context receives
                // one. Both the pose matrix and the normal matrix are copied so that lighting
                // normals match the transform.
                var transformed = new PoseStack();
                transformed.last().pose().set(pose.pose());
                transformed.last().normal().set(pose.normal());
                var model = model();
                model.swingProgress = swing;
                model.isRiding = riding;
                model.isChild = false;
                // try-with-resources unbinds the context after rendering, even if rendering
                // throws. The 0.0625 factor is 1/16, which scales model units down to blocks.
                try (var ignored = LegacyRenderContext.bind(new LegacyRenderContext(transformed,
                        consumer,light,OverlayTexture.NO_OVERLAY,-1))) {
                    ((NativeSnapshotModel)model).aoa$renderSnapshot(actor,limb,speed,age,head,pitch,0.0625f);
                }
            });
            // Balances the pushPose, so the death tilt, yaw and scale do not leak into later
            // rendering.
            stack.popPose();
        }
    }

    private OriginalImmortallisMobsClient() {}
}
