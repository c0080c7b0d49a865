// Stand-in for CTM's TextureCTM: a connected texture over its sprites; by default quads pass unchanged.
package team.chisel.ctm.client.texture.render;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import team.chisel.ctm.api.texture.ICTMTexture;
import team.chisel.ctm.api.texture.ITextureContext;
import team.chisel.ctm.api.util.TextureInfo;
import team.chisel.ctm.client.texture.type.TextureTypeCTM;
import team.chisel.ctm.client.util.Quad;

/**
 * Every quad comes back unchanged in this stub, unlike CTM's TextureCTM, which builds new quads
 * from its sprites.
 */
public class TextureCTM<T extends TextureTypeCTM> implements ICTMTexture<T> {
    protected final T type;
    protected final TextureAtlasSprite[] sprites;

    public TextureCTM(T type, TextureInfo info) {
        this.type = type;
        this.sprites = info.getSprites();
    }

    protected Quad makeQuad(BakedQuad quad, ITextureContext context) {
        return Quad.from(quad);
    }

    @Override
    public List<BakedQuad> transformQuad(BakedQuad quad, ITextureContext context, int quadGoal) {
        return List.of(quad);
    }
}
