// Stand-in for CTM's ICTMTexture: a texture of one type that turns a quad into the quads to draw.
package team.chisel.ctm.api.texture;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface ICTMTexture<T> {
    List<BakedQuad> transformQuad(BakedQuad quad, ITextureContext context, int quadGoal);
}
