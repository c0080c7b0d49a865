/*
 * Registers a connected-texture type, under the name in its annotation, that builds a framed pane
 * from one sprite. Each face is cut into four quadrants. Each quadrant takes a sub-rectangle of
 * the 16-pixel sprite, chosen by whether the face is connected in one horizontal and one vertical
 * direction. A connected side crops away a 2-pixel strip of the sprite, so the frame border
 * disappears where blocks join. Without a context, or with CTM disabled, the whole sprite is
 * mapped onto the face unchanged.
 */
package hu.belnevik.hexxit26.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import team.chisel.ctm.Configurations;
import team.chisel.ctm.api.texture.ICTMTexture;
import team.chisel.ctm.api.texture.ITextureContext;
import team.chisel.ctm.api.texture.TextureType;
import team.chisel.ctm.api.util.TextureInfo;
import team.chisel.ctm.client.texture.ctx.TextureContextCTM;
import team.chisel.ctm.client.texture.render.TextureCTM;
import team.chisel.ctm.client.texture.type.TextureTypeCTM;
import team.chisel.ctm.client.util.CTMLogic;
import team.chisel.ctm.client.util.Dir;
import team.chisel.ctm.client.util.Quad;
import team.chisel.ctm.client.util.Submap;

@TextureType("hexxit_seared_frame")
public final class SearedGlassTextureType extends TextureTypeCTM {
    /**
     * Only one sprite is needed; every branch below reads sprites[0].
     */
    @Override public int requiredTextures() { return 1; }
    @Override public ICTMTexture<? extends TextureTypeCTM> makeTexture(TextureInfo info) { return new Frame(this, info); }

    public static final class Frame extends TextureCTM<SearedGlassTextureType> {
        public Frame(SearedGlassTextureType type, TextureInfo info) { super(type, info); }
        @Override public List<BakedQuad> transformQuad(BakedQuad quad, ITextureContext ctx, int intIndex) {
            Quad root = makeQuad(quad, ctx);
            // Fallback path: one quad with the full sprite and no subdivision.
            if (ctx == null || Configurations.isDisabled()) return List.of(root.transformUVs(sprites[0]).rebake());
            // Connection state is looked up for the face the quad points toward, so each face is
            // framed independently.
            CTMLogic state = ((TextureContextCTM)ctx).getCTM(quad.direction());
            List<BakedQuad> result = new ArrayList<>(4);
            for (Quad input : root.subdivide(4)) {
                // Subdivision can yield null entries, which are skipped, so fewer than four quads
                // may be returned.
                if (input == null) continue;
                int quadrant = input.getUvs().normalize().getQuadrant();
                boolean right = quadrant == 0 || quadrant == 3;
                boolean bottom = quadrant == 2 || quadrant == 3;
                boolean connectedA = state.connected(right ? Dir.LEFT : Dir.RIGHT);
                boolean connectedB = state.connected(bottom ? Dir.TOP : Dir.BOTTOM);
                // Example: a quadrant on the right half with its connection set gets u from 2 to
                // 8, dropping the strip at 0–2. Unconnected, it gets u from 0 to 8. A left-half
                // quadrant uses u from 8 to 14 or 8 to 16.
                float u0 = right ? (connectedA ? 2f : 0f) : 8f;
                float u1 = right ? 8f : (connectedA ? 14f : 16f);
                float v0 = bottom ? (connectedB ? 2f : 0f) : 8f;
                float v1 = bottom ? 8f : (connectedB ? 14f : 16f);
                // grow expands the quadrant back over the full sprite's UV range before mapping it
                // to the sub-rectangle, which is u1 - u0 by v1 - v0 pixels at (u0, v0).
                result.add(input.grow()
                        .transformUVs(sprites[0], Submap.fromPixelScale(u1 - u0, v1 - v0, u0, v0).unitScale())
                        .rebake());
            }
            return result;
        }
    }
}
