// Stand-in for CTM's TextureContextCTM: the connection state of each face of a block.
package team.chisel.ctm.client.texture.ctx;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;

import team.chisel.ctm.api.texture.ITextureContext;
import team.chisel.ctm.client.util.CTMLogic;

public class TextureContextCTM implements ITextureContext {
    private final Map<Direction, CTMLogic> faces = new EnumMap<>(Direction.class);

    public CTMLogic getCTM(Direction face) {
        return faces.computeIfAbsent(face, f -> new CTMLogic());
    }
}
