// Stand-in for CTM's TextureTypeCTM: the connected-texture type, which builds textures from sprites.
package team.chisel.ctm.client.texture.type;

import team.chisel.ctm.api.texture.ICTMTexture;
import team.chisel.ctm.api.util.TextureInfo;
import team.chisel.ctm.client.texture.render.TextureCTM;

public class TextureTypeCTM {
    public int requiredTextures() {
        return 2;
    }

    public ICTMTexture<? extends TextureTypeCTM> makeTexture(TextureInfo info) {
        return new TextureCTM<>(this, info);
    }
}
