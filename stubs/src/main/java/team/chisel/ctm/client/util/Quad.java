// Stand-in for CTM's Quad: an editable copy of a baked quad (UV edits are not modelled; rebake gives the source).
package team.chisel.ctm.client.util;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

public final class Quad {
    private final BakedQuad source;
    private final int quadrant;

    private Quad(BakedQuad source, int quadrant) {
        this.source = source;
        this.quadrant = quadrant;
    }

    public static Quad from(BakedQuad source) {
        return new Quad(source, 0);
    }

    public record UVs(int quadrant) {
        public UVs normalize() { return this; }
        public int getQuadrant() { return quadrant; }
    }

    public UVs getUvs() { return new UVs(quadrant); }
    public Quad grow() { return this; }
    public Quad transformUVs(TextureAtlasSprite sprite) { return this; }
    public Quad transformUVs(TextureAtlasSprite sprite, Submap submap) { return this; }
    public BakedQuad rebake() { return source; }

    /** The quad cut into count parts, one per quadrant. */
    public Quad[] subdivide(int count) {
        Quad[] parts = new Quad[count];
        for (int i = 0; i < count; i++) parts[i] = new Quad(source, i);
        return parts;
    }
}
