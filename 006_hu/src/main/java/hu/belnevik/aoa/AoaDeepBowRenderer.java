/*
 * Client renderer for the deep bow's arrows. It reuses the standard arrow model and builds a plain
 * `ArrowRenderState` for each arrow. It returns one fixed texture whatever the arrow's state, so
 * every `DeepArrow` looks the same.
 */
package hu.belnevik.aoa;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;

public final class AoaDeepBowRenderer extends ArrowRenderer<AoaDeepBow.DeepArrow, ArrowRenderState> {
	public AoaDeepBowRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ArrowRenderState createRenderState() {
		return new ArrowRenderState();
	}

	@Override
	protected Identifier getTextureLocation(ArrowRenderState state) {
		return AoaLegacy.id("textures/entities/projectiles/arrows/holly_arrow.png");
	}
}
