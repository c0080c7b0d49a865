/*
 * Draws bullets from a single static quad shared by every instance. Each renderer keeps the
 * texture it was built with, so one class can serve several bullet kinds with different looks.
 * Only the cannon check in `getEntityTexture` overrides that texture, and it does so per entity.
 */
package hu.belnevik.aoa;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.tslat.aoa3.port.render.LegacyBillboardGeometry;
import net.tslat.aoa3.port.render.LegacyBillboardRenderer;

/**
 * Renders the Deeplands bullet projectiles as a billboard quad; cannon shots use the cannonball texture.
 */
@OnlyIn(Dist.CLIENT)
public class AoaDeeplandsBulletRenderer extends LegacyBillboardRenderer<AoaDeeplandsGuns.Bullet> {
	/** Flat quad lying in the XY plane, one unit wide and shifted upward by a quarter unit. */
	private static final LegacyBillboardGeometry BILLBOARD = new LegacyBillboardGeometry(0.5F, 0.5F, 0.5F, List.of(
			new LegacyBillboardGeometry.Vertex(-0.5F, -0.25F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F),
			new LegacyBillboardGeometry.Vertex(0.5F, -0.25F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F),
			new LegacyBillboardGeometry.Vertex(0.5F, 0.75F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F),
			new LegacyBillboardGeometry.Vertex(-0.5F, 0.75F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F)));

	/**
	 * Used for every bullet this renderer draws, except cannon shots.
	 */
	private final Identifier texture;

	public AoaDeeplandsBulletRenderer(EntityRendererProvider.Context context, Identifier texture) {
		super(context, BILLBOARD);
		this.texture = texture;
	}

	@Override
	protected Identifier getEntityTexture(AoaDeeplandsGuns.Bullet bullet) {
		// Checked on each call, so a bullet's cannon flag alone picks the texture; the texture
		// passed to the constructor is never used for cannon shots.
		return bullet.isCannon() ? AoaLegacy.id("textures/entities/projectiles/cannonshots/cannonball.png") : this.texture;
	}

}
