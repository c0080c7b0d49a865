/*
 * Draws the original Hunter mobs and their projectiles on the client. register() adds a listener
 * that attaches one Renderer per kind from OriginalHunters.TYPES, plus the projectile renderers,
 * so it depends on OriginalHunters.register() having queued those types. Each frame,
 * extractRenderState copies animation values from the entity into a State, and for BLOODMIST it
 * also spawns particles. submit then uses only that State to place, tilt, scale and draw the
 * legacy model.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.model.ModelAnemia;
import hu.belnevik.aoa.hunter.model.ModelBloodmist;
import hu.belnevik.aoa.hunter.model.ModelDarkBeast;
import hu.belnevik.aoa.hunter.model.ModelHost;
import hu.belnevik.aoa.hunter.model.ModelIrkling;
import hu.belnevik.aoa.hunter.model.ModelLinger;
import hu.belnevik.aoa.hunter.model.ModelModulo;
import hu.belnevik.aoa.hunter.model.ModelNightWatcher;
import hu.belnevik.aoa.hunter.model.ModelRammerhead;
import hu.belnevik.aoa.hunter.model.ModelRoloscope;
import hu.belnevik.aoa.hunter.model.ModelScrubby;
import hu.belnevik.aoa.hunter.model.ModelSkellox;
import hu.belnevik.aoa.hunter.model.ModelTerrestrial;
import hu.belnevik.aoa.hunter.model.ModelUrka;
import hu.belnevik.aoa.hunter.model.ModelVertebron;
import hu.belnevik.aoa.hunter.model.ModelVoidWalker;
import hu.belnevik.aoa.hunter.model.ModelWalker;
import hu.belnevik.aoa.hunter.particle.LegacyAoaParticleType;
import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.port.render.LegacyModel;

import org.joml.Matrix4f;

/** Client renderer registration for the original Hunter mobs and their projectiles. */
public final class OriginalHuntersClient {
	public static void register() {
		// The types are resolved only when Forge fires the renderer event, after entity
		// registration has finished.
		EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
			OriginalHunters.TYPES.forEach((kind, type) -> event.registerEntityRenderer(
				type.get(), context -> new Renderer(context, kind)));
			event.registerEntityRenderer(
				OriginalHunters.BLOODBALL.get(), OriginalBloodballRenderer::new);
			event.registerEntityRenderer(
				OriginalHunters.ANEMIA_BOMB.get(), OriginalFlyingShotRenderer::new);
			event.registerEntityRenderer(
				OriginalHunters.MODULO_SHOT.get(), OriginalFlyingShotRenderer::new);
		});
	}

	/**
	 * Holds a per-frame snapshot, so submit never touches the entity itself.
	 */
	public static final class State extends EntityRenderState {
		float limb;
		float speed;
		float pitch;
		float bodyYaw;
		float headYaw;
		float swing;
		float death;
		boolean riding;
	}

	private static final class Renderer extends EntityRenderer<OriginalHunterMob, State> {
		final OriginalHunters.Kind kind;

		Renderer(EntityRendererProvider.Context context, OriginalHunters.Kind kind) {
			super(context);
			this.kind = kind;
			// The shadow is a third of the hitbox width, so RAMMERHEAD's 1.5 gives 0.5.
			this.shadowRadius = kind.width / 3.0F;
		}

		@Override
		public State createRenderState() {
			return new State();
		}

		@Override
		public void extractRenderState(OriginalHunterMob entity, State state, float partialTick) {
			super.extractRenderState(entity, state, partialTick);
			state.limb = entity.walkAnimation.position(partialTick);
			state.speed = entity.walkAnimation.speed(partialTick);
			state.pitch = entity.getXRot(partialTick);
			state.bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
			// Stored relative to the body, because the body yaw is applied separately in submit; a
			// head at 100° on a body at 90° gives 10°.
			state.headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyYaw;
			// Runs on every state extraction, so BLOODMIST emits two red particles per rendered
			// frame, 0.2 below and 0.2 above its position.
			if (kind == OriginalHunters.Kind.BLOODMIST) {
				final Level particleLevel = entity.level();
				final LegacyAoaParticleType particle = OriginalHunterParticles.FLICKERING_FLUFFY;
				LegacyParticleDispatch.spawn(particleLevel, particle, false,
					entity.getX(), entity.getY() - 0.2, entity.getZ(), 0.0, 0.0, 0.0,
					0xFF0000, 75, 3, 5);
				LegacyParticleDispatch.spawn(particleLevel, particle, false,
					entity.getX(), entity.getY() + 0.2, entity.getZ(), 0.0, 0.0, 0.0,
					0xFF0000, 75, 3, 5);
			}
			state.swing = entity.getSwingAnimation(partialTick);
			// Stays at 0 while the mob is alive; after that it counts up in fractional ticks,
			// which makes the death tilt smooth between ticks.
			state.death = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
			state.riding = entity.isPassenger();
		}

		/**
		 * Builds a new model instance on every call.
		 */
		private LegacyModel model() {
			return switch (kind) {
				case RAMMERHEAD -> new ModelRammerhead();
				case SCRUBBY -> new ModelScrubby();
				case URKA -> new ModelUrka();
				case VERTEBRON -> new ModelVertebron();
				case ROLOSCOPE -> new ModelRoloscope();
				case TERRESTRIAL -> new ModelTerrestrial();
				case WALKER -> new ModelWalker();
				case ANEMIA -> new ModelAnemia();
				case MODULO -> new ModelModulo();
				case VOID_WALKER -> new ModelVoidWalker();
				case DARK_BEAST -> new ModelDarkBeast();
				case NIGHT_WATCHER -> new ModelNightWatcher();
				case BLOODMIST -> new ModelBloodmist();
				case IRKLING -> new ModelIrkling();
				case SKELLOX -> new ModelSkellox();
				case HOST -> new ModelHost();
				case LINGER -> new ModelLinger();
			};
		}

		@Override
		public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
						   CameraRenderState camera) {
			super.submit(state, pose, nodes, camera);
			if (state.isInvisible) return;
			final float limb = state.limb;
			final float speed = state.speed;
			final float bob = state.ageInTicks;
			final float headYaw = state.headYaw;
			final float headPitch = state.pitch;
			final float swing = state.swing;
			final boolean riding = state.riding;
			final int light = state.lightCoords;
			pose.pushPose();
			pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180.0F - state.bodyYaw)));
			// The tilt is the square root of (death − 1) / 20 × 1.6, capped at 1, times 90°. At
			// death 11 the value is 0.8, giving about 80.5°, and it reaches the full 90° from 13.5
			// onward.
			if (state.death > 0.0F)
				pose.mulPose(new Matrix4f().rotationZ((float) Math.toRadians(
					Math.min(1.0, Math.sqrt((state.death - 1.0F) / 20.0F * 1.6)) * 90.0)));
			// Negating X and Y flips the legacy model's axes, and renderScale enlarges large kinds
			// such as ANEMIA by 3.
			pose.scale(-kind.renderScale, -kind.renderScale, kind.renderScale);
			// Applied after the scale, so the offset is multiplied by renderScale along the
			// flipped Y axis.
			pose.translate(0.0F, -1.501F, 0.0F);
			final Identifier texture =
				AoaLegacy.id("textures/entities/mobs/overworld/" + kind.id + ".png");
			// DARK_BEAST, MODULO and WALKER use the alpha material; every other kind uses the
			// standard cutout type.
			nodes.submitCustomGeometry(pose,
				kind == OriginalHunters.Kind.DARK_BEAST
					|| kind == OriginalHunters.Kind.MODULO
					|| kind == OriginalHunters.Kind.WALKER
					? OriginalHunterAlphaMaterial.forTexture(texture) : RenderTypes.entityCutout(texture),
				(entry, buffer) -> {
					// renderBuffered takes a PoseStack, so the callback's pose and normal are
					// copied into a new stack that draws with the same transform.
					final PoseStack nested = new PoseStack();
					nested.last().pose().set(entry.pose());
					nested.last().normal().set(entry.normal());
					// A fresh model per draw keeps the swing and riding fields set below from
					// carrying over between entities.
					final LegacyModel model = model();
					model.swingProgress = swing;
					model.isRiding = riding;
					model.isChild = false;
					model.renderBuffered(nested, buffer, light,
						OverlayTexture.NO_OVERLAY, -1, null, limb, speed, bob,
						headYaw, headPitch, 0.0625F);
				});
			pose.popPose();
		}
	}

	private OriginalHuntersClient() {}
}
