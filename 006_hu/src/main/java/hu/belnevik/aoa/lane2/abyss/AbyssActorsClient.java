/*
 * Registers one renderer per entry of AbyssActors.TYPES, each bound to its Kind. Each frame,
 * extractRenderState copies interpolated animation values from the entity into State, and submit
 * uses only that state to pose and draw the Kind's legacy model with the Kind's texture. The
 * listener reads TYPES when the event fires, so AbyssActors.register must have run by then.
 */
package hu.belnevik.aoa.lane2.abyss;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane2.abyss.model.ModelDistorter;
import hu.belnevik.aoa.lane2.abyss.model.ModelFiend;
import hu.belnevik.aoa.lane2.abyss.model.ModelFleshEater;
import hu.belnevik.aoa.lane2.abyss.model.ModelJawe;
import hu.belnevik.aoa.lane2.abyss.model.ModelSlimer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyRenderContext;

import org.joml.Matrix4f;

/**
 * Client renderers for the Abyss actors.
 */
public final class AbyssActorsClient {
	private AbyssActorsClient() {}

	/** Registers a renderer for each Abyss actor type. */
	public static void register() {
		EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> AbyssActors.TYPES.forEach((kind, type) -> event.registerEntityRenderer(type.get(), context -> new Renderer(context, kind))));
	}

	private static final class State extends EntityRenderState {
		float limb, speed, pitch, bodyYaw, headYaw, swing, death;
		boolean riding;
	}

	private static final class Renderer extends EntityRenderer<AbyssGroundMob, State> {
		private final AbyssActors.Kind kind;
		/**
		 * Shadow radius is a third of the width, for example SLIMER's 1.7 gives about 0.567.
		 */
		Renderer(final EntityRendererProvider.Context context, final AbyssActors.Kind kind) { super(context); this.kind = kind; this.shadowRadius = kind.width / 3F; }
		@Override public State createRenderState() { return new State(); }
		@Override public void extractRenderState(final AbyssGroundMob entity, final State state, final float partialTick) {
			super.extractRenderState(entity, state, partialTick);
			state.limb = entity.walkAnimation.position(partialTick);
			state.speed = entity.walkAnimation.speed(partialTick);
			state.pitch = entity.getXRot(partialTick);
			state.bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
			// Stored relative to the body, because submit already turns the whole model by
			// bodyYaw.
			state.headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyYaw;
			state.swing = entity.getSwingAnimation(partialTick);
			// Stays 0 while alive, and adds partialTick once dying so the tip-over animates
			// smoothly between ticks.
			state.death = entity.deathTime > 0 ? entity.deathTime + partialTick : 0F;
			state.riding = entity.isPassenger();
		}
		/**
		 * Returns a new model instance on every call, and it is called once per drawn geometry.
		 */
		private LegacyModel model() { return switch (kind) { case DISTORTER -> new ModelDistorter(); case FIEND -> new ModelFiend(); case FLESH_EATER -> new ModelFleshEater(); case JAWE -> new ModelJawe(); case SLIMER -> new ModelSlimer(); }; }
		@Override public void submit(final State state, final PoseStack stack, final SubmitNodeCollector collector, final CameraRenderState camera) {
			super.submit(state, stack, collector, camera);
			// Invisible entities still get the base submit but skip the model.
			if (state.isInvisible) return;
			final float limb = state.limb, speed = state.speed, age = state.ageInTicks, headYaw = state.headYaw, headPitch = state.pitch, swing = state.swing;
			final boolean riding = state.riding;
			final int light = state.lightCoords;
			stack.pushPose();
			stack.mulPose(new Matrix4f().rotationY((float)Math.toRadians(180F - state.bodyYaw)));
			// Tip the body over sideways while dying
			if (state.death > 0F) {
				// Example: death 1 gives 0°; death 6 gives sqrt(5 / 20 × 1.6) = 0.632, about 57°;
				// from death 13.5 on the value reaches 1 and stays at 90°.
				final double amount = Math.min(1D, Math.sqrt(Math.max(0D, (state.death - 1F) / 20F * 1.6D)));
				stack.mulPose(new Matrix4f().rotationZ((float)Math.toRadians(amount * 90D)));
			}
			// Flips X and Y to the model's axis convention. Because Y is flipped, the translate by
			// -1.501 moves the origin 1.501 up in world terms.
			stack.scale(-1F, -1F, 1F);
			stack.translate(0D, -1.501D, 0D);
			collector.submitCustomGeometry(stack, RenderTypes.entityCutout(AoaLegacy.id("textures/entities/mobs/abyss/" + kind.id + ".png")), (pose, consumer) -> {
				final PoseStack legacyPose = new PoseStack();
				// Copies the collector's pose and normal matrices into a fresh stack that the
				// legacy render context can use.
				legacyPose.last().pose().set(pose.pose());
				legacyPose.last().normal().set(pose.normal());
				final LegacyModel model = model();
				model.swingProgress = swing;
				model.isRiding = riding;
				model.isChild = false;
				// try-with-resources unbinds the context when render returns or throws.
				try (LegacyRenderContext.Scope ignored = LegacyRenderContext.bind(new LegacyRenderContext(legacyPose, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF))) {
					// No entity is passed, and 0.0625 is one sixteenth.
					model.render(null, limb, speed, age, headYaw, headPitch, 0.0625F);
				}
			});
			stack.popPose();
		}
	}
}
