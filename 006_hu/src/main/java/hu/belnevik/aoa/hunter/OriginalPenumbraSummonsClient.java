/*
 * Gives each penumbra summon kind its client renderer and lets the occulent spawn its illusion
 * copies on the client. At registration, every entry in OriginalPenumbraSummons.TYPES gets a
 * Renderer that carries its Kind, and that Kind picks the texture, model and shadow size. Each
 * frame, extractRenderState copies interpolated animation values from the entity into a State.
 * submit then builds the pose and queues a callback that draws a new legacy model inside a bound
 * LegacyRenderContext.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelAlarmo;
import hu.belnevik.aoa.hunter.model.ModelApparition;
import hu.belnevik.aoa.hunter.model.ModelBasilisk;
import hu.belnevik.aoa.hunter.model.ModelDevourer;
import hu.belnevik.aoa.hunter.model.ModelHellspot;
import hu.belnevik.aoa.hunter.model.ModelOcculent;
import hu.belnevik.aoa.hunter.model.ModelShifter;
import hu.belnevik.aoa.hunter.model.ModelStalker;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelActorSnapshot;
import net.tslat.aoa3.port.render.LegacyRenderContext;
import net.tslat.aoa3.port.render.NativeSnapshotModel;

public final class OriginalPenumbraSummonsClient {
    /**
     * Unchecked cast so a registry type whose generic parameter is unknown can go to
     * registerEntityRenderer.
     */
    private static EntityType<OriginalPenumbraSummon> type(EntityType<?> type) {
        return (EntityType<OriginalPenumbraSummon>)type;
    }
    private OriginalPenumbraSummonsClient() {}

    public static void register() {
        // With this callback installed, OriginalOcculent spawns its illusion through
        // spawnOcculentGhost below.
        OriginalOcculent.installClientGhostSpawner(OriginalPenumbraSummonsClient::spawnOcculentGhost);
        // Adds one renderer per TYPES entry, each built with its own kind.
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> OriginalPenumbraSummons.TYPES.forEach((kind, type) ->
                event.registerEntityRenderer(type((EntityType) type.get()), context -> new Renderer(context, kind))));
    }

    private static void spawnOcculentGhost(OriginalOcculent source) {
        // Throws instead of skipping, so calling this on a non-client level fails loudly.
        if (!(source.level() instanceof ClientLevel level)) throw new IllegalStateException("Occulent illusion requires actual physical client level");
        var ghost = new OriginalOcculent((EntityType) OriginalPenumbraSummons.TYPES.get(OriginalPenumbraSummons.Kind.OCCULENT).get(), level, source);
        // nextFloat()*10-5 lies in [-5, 5), and the int cast truncates toward zero, so each offset
        // is between -4 and 4, e.g. 0.93 gives 4.3, which becomes 4.
        double x = source.getX() + (int)(source.getRandom().nextFloat() * 10.0F - 5.0F);
        double z = source.getZ() + (int)(source.getRandom().nextFloat() * 10.0F - 5.0F);
        // Y comes from the motion-blocking heightmap at the block column holding x and z, which
        // puts the ghost on the top surface there.
        ghost.setPos(x, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(z)), z);
        // Client-only illusions take the first free negative entity ID
        int id = -1;
        // Throws at Integer.MIN_VALUE instead of letting the decrement wrap to a positive ID.
        while (level.getEntity(id) != null) { if (id == Integer.MIN_VALUE) throw new IllegalStateException("No free negative client illusion ID"); --id; }
        ghost.setId(id);
        level.addEntity(ghost);
    }

    public static final class State extends net.minecraft.client.renderer.entity.state.EntityRenderState {
        /**
         * Values filled in by extractRenderState for one frame. headYaw is relative to bodyYaw,
         * and death is 0 while the entity is alive.
         */
        float limb, speed, pitch, bodyYaw, headYaw, swing, death; boolean riding; float scale = 1; LegacyModelActorSnapshot actor;
    }

    private static final class Renderer extends net.minecraft.client.renderer.entity.EntityRenderer<OriginalPenumbraSummon, State> {
        final OriginalPenumbraSummons.Kind kind;
        Renderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context context, OriginalPenumbraSummons.Kind kind) {
            super(context);
            this.kind = kind;
            // The shadow radius is a third of the kind's width.
            this.shadowRadius = kind.width / 3.0F;
        }

        @Override public State createRenderState() { return new State(); }

        @Override public void extractRenderState(OriginalPenumbraSummon entity, State state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            state.limb = entity.walkAnimation.position(partialTicks);
            state.speed = entity.walkAnimation.speed(partialTicks);
            state.pitch = entity.getXRot(partialTicks);
            state.bodyYaw = net.minecraft.util.Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
            // Stored relative to the body, because submit applies the body rotation separately.
            state.headYaw = net.minecraft.util.Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot) - state.bodyYaw;
            state.swing = entity.getSwingAnimation(partialTicks);
            // Fractional death time, e.g. deathTime 3 at partial tick 0.5 gives 3.5, which drives
            // the tilt in submit.
            state.death = entity.deathTime > 0 ? entity.deathTime + partialTicks : 0;
            state.riding = entity.isPassenger();
            state.scale = 1.0F;
            state.actor = new LegacyModelActorSnapshot(entity.getId(), entity.getUUID(), AoaLegacy.id(kind.id), entity.getClass());
        }

        /**
         * Returns a new model each time it is called, and the geometry callback calls it once per
         * draw.
         */
        private LegacyModel model() { return switch (kind) { case BASILISK -> new ModelBasilisk(); case SHIFTER -> new ModelShifter(); case APPARITION -> new ModelApparition(); case HELLSPOT -> new ModelHellspot(); case ALARMO -> new ModelAlarmo(); case OCCULENT -> new ModelOcculent(); case DEVOURER -> new ModelDevourer(); case STALKER -> new ModelStalker(); }; }

        @Override public void submit(State state, PoseStack stack, net.minecraft.client.renderer.SubmitNodeCollector collector, CameraRenderState camera) {
            super.submit(state, stack, collector, camera);
            // super.submit still runs for invisible entities, and only the model is skipped.
            if (state.isInvisible) return;
            // The deferred geometry lambda captures these local copies.
            float limb = state.limb, speed = state.speed, age = state.ageInTicks, head = state.headYaw, pitch = state.pitch, swing = state.swing;
            boolean riding = state.riding;
            int light = state.lightCoords;
            LegacyModelActorSnapshot actor = state.actor;
            stack.pushPose();
            // Turning by 180 - bodyYaw makes the model face the interpolated body direction.
            stack.mulPose(new org.joml.Matrix4f().rotationY((float)Math.toRadians(180.0F - state.bodyYaw)));
            // Death tilt is min(1, sqrt((death-1)/20*1.6))*90 degrees, e.g. death 6 gives
            // sqrt(0.4), about 57 degrees, and death 13.5 reaches the full 90.
            if (state.death > 0) stack.mulPose(new org.joml.Matrix4f().rotationZ((float)Math.toRadians(Math.min(1.0, Math.sqrt((state.death - 1.0F) / 20.0F * 1.6)) * 90.0F)));
            // Negating X and Y flips into the legacy model space, so the translate after it works
            // in that flipped space.
            stack.scale(-state.scale, -state.scale, state.scale);
            stack.translate(0.0F, -1.501F, 0.0F);
            collector.submitCustomGeometry(stack, RenderTypes.entityCutout(AoaLegacy.id(kind.texture())), (pose, consumer) -> {
                // The legacy context gets its own PoseStack, seeded with the pose and normal
                // matrices the collector passes in.
                PoseStack legacyPose = new PoseStack();
                legacyPose.last().pose().set(pose.pose());
                legacyPose.last().normal().set(pose.normal());
                LegacyModel model = model();
                model.swingProgress = swing;
                model.isRiding = riding;
                model.isChild = false;
                // The context is bound only inside the try, so the Scope's close unbinds it. The
                // 0.0625 scale is 1/16 of a block per model unit.
                try (LegacyRenderContext.Scope ignored = LegacyRenderContext.bind(new LegacyRenderContext(legacyPose, consumer, light, OverlayTexture.NO_OVERLAY, -1))) { ((NativeSnapshotModel)model).aoa$renderSnapshot(actor, limb, speed, age, head, pitch, 0.0625F); }
            });
            // Balances the pushPose above, so the transforms do not leak into later rendering.
            stack.popPose();
        }
    }

}
