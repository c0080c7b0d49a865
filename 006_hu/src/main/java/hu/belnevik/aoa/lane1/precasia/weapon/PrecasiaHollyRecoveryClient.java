/*
 * On the client, registers an arrow renderer for the recovery entity type that always draws it
 * with one fixed holly arrow texture. The listener calls PrecasiaHollyRecovery.TYPE.get() only
 * when the renderer event fires, so PrecasiaHollyRecovery.register must have run by then.
 */
package hu.belnevik.aoa.lane1.precasia.weapon;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Client-only renderer for {@link PrecasiaHollyRecovery}.
 */
public final class PrecasiaHollyRecoveryClient {
	/** Registers the state-based arrow renderer. */
	public static void register() {
		EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> event.registerEntityRenderer(PrecasiaHollyRecovery.TYPE.get(), Renderer::new));
	}

	private PrecasiaHollyRecoveryClient() {}

	private static final class Renderer extends ArrowRenderer<PrecasiaHollyRecovery.RecoveryArrow, ArrowRenderState> {
		Renderer(final EntityRendererProvider.Context context) { super(context); }
		@Override public ArrowRenderState createRenderState() { return new ArrowRenderState(); }
		/**
		 * The path is constant, so the render state's contents never change the texture.
		 */
		@Override protected Identifier getTextureLocation(final ArrowRenderState state) { return AoaLegacy.id("textures/entities/projectiles/arrows/holly_arrow.png"); }
	}
}
