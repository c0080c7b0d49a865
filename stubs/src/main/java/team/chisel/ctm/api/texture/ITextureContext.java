// Stand-in for CTM's ITextureContext: what a texture knows about a block's surroundings.
package team.chisel.ctm.api.texture;

public interface ITextureContext {}
