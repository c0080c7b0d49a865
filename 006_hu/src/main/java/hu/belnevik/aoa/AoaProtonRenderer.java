/*
 * Client-only renderer that draws the proton shot as a flat billboard quad. The texture is passed
 * in at construction, so one renderer class can serve any texture and ignores the entity when
 * choosing it.
 */
package hu.belnevik.aoa;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.tslat.aoa3.port.render.LegacyBillboardGeometry;
import net.tslat.aoa3.port.render.LegacyBillboardRenderer;

@OnlyIn(Dist.CLIENT)
public class AoaProtonRenderer extends LegacyBillboardRenderer<AoaProton.Shot> {
    /**
     * The four vertices make a unit square from -0.5 to 0.5 on the first axis and from -0.25 to
     * 0.75 on the second, so most of the quad sits above the entity origin and the full texture
     * spans it.
     */
    private static final LegacyBillboardGeometry BILLBOARD = new LegacyBillboardGeometry(0.5F, 0.5F, 0.5F, List.of(
            new LegacyBillboardGeometry.Vertex( -0.5F, -0.25F, 0, 0, 1, 0, 1, 0),
            new LegacyBillboardGeometry.Vertex( 0.5F, -0.25F, 0, 1, 1, 0, 1, 0),
            new LegacyBillboardGeometry.Vertex( 0.5F, 0.75F, 0, 1, 0, 0, 1, 0),
            new LegacyBillboardGeometry.Vertex( -0.5F, 0.75F, 0, 0, 0, 0, 1, 0)));
    private final Identifier texture;

    public AoaProtonRenderer(EntityRendererProvider.Context context, Identifier texture) {
        super(context, BILLBOARD);
        this.texture = texture;
    }

    @Override
    protected Identifier getEntityTexture(AoaProton.Shot entity) {
        return texture;
    }
}
