/*
 * Client-side rendering for the Deeplands mobs, with one renderer per registered kind. Each frame,
 * `extractRenderState` copies interpolated animation values and an actor snapshot off the live mob
 * into `State`. `submit` then sets up the body rotation, death tilt and scale, and queues custom
 * geometry. That geometry builds a fresh legacy model and draws it with a render context bound for
 * the duration of the call.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelArocknid;
import hu.belnevik.aoa.hunter.model.ModelCaveCreep;
import hu.belnevik.aoa.hunter.model.ModelDoubler;
import hu.belnevik.aoa.hunter.model.ModelDweller;
import hu.belnevik.aoa.hunter.model.ModelKror;
import hu.belnevik.aoa.hunter.model.ModelNipper;
import hu.belnevik.aoa.hunter.model.ModelRockCrawler;
import hu.belnevik.aoa.hunter.model.ModelRockCritter;
import hu.belnevik.aoa.hunter.model.ModelRockbiter;
import hu.belnevik.aoa.hunter.model.ModelShik;

import java.util.List;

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

public final class OriginalDeeplandsMobsClient {
    public static void register() {
        // Kror's own client setup runs before the renderer listener is added.
        OriginalKrorClient.register();
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> OriginalDeeplandsMobs.TYPES.forEach(
                (kind, type) -> event.registerEntityRenderer(type(type.get()), context -> new Renderer(context, kind))));
    }

    /**
     * The renderer event needs the entity type and renderer to agree on `Mob`, so the wildcard
     * type is narrowed here.
     */
    @SuppressWarnings("unchecked")
    private static EntityType<Mob> type(EntityType<?> type) {
        return (EntityType<Mob>) type;
    }

    /**
     * Angles are in degrees; `headYaw` is relative to `bodyYaw`, and `death` is zero while alive.
     */
    public static final class State extends EntityRenderState {
        float limb, speed, pitch, bodyYaw, headYaw, swing, death;
        boolean riding;
        LegacyModelActorSnapshot actor;
    }

    private static final class Renderer extends EntityRenderer<Mob, State> {
        final OriginalDeeplandsMobs.Kind kind;

        Renderer(EntityRendererProvider.Context context, OriginalDeeplandsMobs.Kind kind) {
            // Shadow radius scales with hitbox width; `KROR`'s 2.2 gives about 0.73.
            super(context); this.kind=kind; shadowRadius=kind.width/3;
        }
        @Override public State createRenderState(){return new State();}

        @Override public void extractRenderState(Mob mob, State state, float partialTick) {
            super.extractRenderState(mob, state, partialTick);
            state.limb=mob.walkAnimation.position(partialTick); state.speed=mob.walkAnimation.speed(partialTick); state.pitch=mob.getXRot(partialTick);
            // `rotLerp` interpolates across the 360 wrap; subtracting the body yaw makes the head
            // angle body-relative.
            state.bodyYaw=Mth.rotLerp(partialTick,mob.yBodyRotO,mob.yBodyRot); state.headYaw=Mth.rotLerp(partialTick,mob.yHeadRotO,mob.yHeadRot)-state.bodyYaw;
            // `death` adds the partial tick for smooth animation, so deathTime 5 at half a tick
            // gives 5.5.
            if (mob instanceof OriginalKror kror) OriginalKrorClient.track(kror); state.swing=mob.getSwingAnimation(partialTick); state.death=mob.deathTime>0?mob.deathTime+partialTick:0; state.riding=mob.isPassenger();
            // Only a shik's snapshot carries a visual, and it reports dancing only when not
            // scared.
            state.actor=mob instanceof OriginalShik shik ? new LegacyModelActorSnapshot(mob.getId(), mob.getUUID(), AoaLegacy.id(kind.id), mob.getClass(),
                    List.of(new LegacyModelActorSnapshot.ShikVisual(shik.isScared(), !shik.isScared()&&shik.isDancing())))
                    : new LegacyModelActorSnapshot(mob.getId(), mob.getUUID(), AoaLegacy.id(kind.id), mob.getClass());
        }
        /**
         * Builds a new model on every call; `submit` calls it inside the geometry callback, so
         * each draw gets its own instance.
         */
        private LegacyModel model(){return switch(kind){case ROCK_CRAWLER->new ModelRockCrawler();case KROR->new ModelKror();case AROCKNID->new ModelArocknid();case NIPPER->new ModelNipper();case SHIK->new ModelShik();case DOUBLER->new ModelDoubler();case DWELLER->new ModelDweller();case CAVE_CREEP->new ModelCaveCreep();case ROCKBITER->new ModelRockbiter();case ROCK_CRITTER->new ModelRockCritter();};}
        @Override public void submit(State state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState camera) {
            super.submit(state,stack,collector,camera);
            // Selects the Kror only when the summed x, y and z offsets from the camera are
            // nonzero.
            if(kind==OriginalDeeplandsMobs.Kind.KROR && state.x-camera.pos.x+state.y-camera.pos.y+state.z-camera.pos.z!=0) OriginalKrorClient.select(state.actor.uuid());
            // Copies state into locals so the geometry lambda captures fixed values rather than
            // the mutable state object.
            if(state.isInvisible)return; float limb=state.limb, speed=state.speed, age=state.ageInTicks, headYaw=state.headYaw, pitch=state.pitch, swing=state.swing; boolean riding=state.riding; int light=state.lightCoords; LegacyModelActorSnapshot actor=state.actor;
            // Faces the model opposite the body yaw. The death tilt below reaches 90 degrees once
            // death is 13.5; at 11 it is sqrt(0.8), about 80 degrees.
            stack.pushPose(); stack.mulPose(new Matrix4f().rotationY((float)Math.toRadians(180-state.bodyYaw)));
            // Tip the body onto its side while the death animation plays
            if(state.death>0) stack.mulPose(new Matrix4f().rotationZ((float)Math.toRadians(Math.min(1,Math.sqrt((state.death-1)/20*1.6))*90)));
            // The negative x and y scale flips the model into the legacy model's orientation;
            // `KROR` is also drawn at double size.
            float scale = kind==OriginalDeeplandsMobs.Kind.KROR ? 2f : 1f; stack.scale(-scale,-scale,scale);
            stack.translate(0,-1.501f,0);
            // Copies the submitted pose and normal into a new stack for the model to draw into.
            // The try-with-resources unbinds the render context even if rendering throws. Every
            // model from `model()` must implement `NativeSnapshotModel`, or the cast fails.
            collector.submitCustomGeometry(stack,RenderTypes.entityCutout(AoaLegacy.id(kind.texture())),(pose,consumer)->{PoseStack rendered=new PoseStack();rendered.last().pose().set(pose.pose());rendered.last().normal().set(pose.normal());LegacyModel model=model();model.swingProgress=swing;model.isRiding=riding;model.isChild=false;try(LegacyRenderContext.Scope ignored=LegacyRenderContext.bind(new LegacyRenderContext(rendered,consumer,light,OverlayTexture.NO_OVERLAY,-1))){((NativeSnapshotModel)model).aoa$renderSnapshot(actor,limb,speed,age,headYaw,pitch,.0625f);}});
            // Balances the push above, so the tilt and scale do not leak into later submissions.
            stack.popPose();
        }
    }
    private OriginalDeeplandsMobsClient(){}
}
