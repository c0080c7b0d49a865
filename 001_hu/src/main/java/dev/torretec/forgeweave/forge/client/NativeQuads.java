/*
 * Builds modified copies of baked quads: new material info, a new tint index, transformed
 * positions, or a different sprite with UVs remapped. Each helper constructs a new quad rather
 * than changing the one passed in. color() stores an ARGB value in a side table keyed by the
 * returned quad, and resolveColors later turns those values into tint indices. Because any rebuild
 * makes a new object, color has to be the last step before resolveColors, or the stored color is
 * lost.
 */
package dev.torretec.forgeweave.forge.client;

import com.google.common.collect.MapMaker;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/** BakedQuad construction helpers. */
public final class NativeQuads {
    /**
     * Guava weak keys compare by identity, so only the exact quad returned by color is found, and
     * an entry disappears once that quad is garbage collected.
     */
    private static final Map<BakedQuad, Integer> COLORS =
        new MapMaker().weakKeys().makeMap();

    /**
     * Copies positions, packed UVs and direction unchanged and swaps in the whole material info.
     */
    public static BakedQuad material(BakedQuad quad, BakedQuad.MaterialInfo info) {
        return new BakedQuad(
            quad.position0(), quad.position1(), quad.position2(), quad.position3(),
            quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3(),
            quad.direction(), info);
    }

    /** Replace only the tint index, keeping the rest of the material. */
    public static BakedQuad tint(BakedQuad quad, int tintIndex) {
        var material = quad.materialInfo();
        return material(quad, new BakedQuad.MaterialInfo(
            material.sprite(), material.layer(), material.itemRenderType(),
            material.itemGlintRenderType(), material.itemGlintSpecialRenderType(),
            tintIndex, material.shadeDirectionOverride(), material.lightEmission()));
    }

    public static BakedQuad color(BakedQuad quad, int argb) {
        // The color is stored against the new quad, not the input, and the tint is set to -1 until
        // resolveColors assigns a real index.
        BakedQuad result = tint(quad, -1);
        COLORS.put(result, argb);
        return result;
    }

    /** Turns remembered colors into tint indices supplied by the given operator. */
    public static List<BakedQuad> resolveColors(
            List<BakedQuad> quads, IntUnaryOperator append) {
        List<BakedQuad> result = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            Integer color = COLORS.get(quad);
            // For a quad stored with color 0xFFFF0000 and an operator that returns 3 for it, the
            // output quad has tint index 3. Quads without a stored color pass through as the same
            // instance, and the list order is kept. The operator runs once for each colored quad,
            // even when colors repeat.
            result.add(color == null ? quad : tint(quad, append.applyAsInt(color)));
        }
        return result;
    }

    public static BakedQuad transform(BakedQuad quad, Transformation transformation) {
        Matrix4fc matrix = transformation.getMatrix();
        // Copied first because transformDirection changes its argument in place. The direction
        // transform ignores translation, and the face is then snapped to the nearest axis; a
        // normal that ends up as (-1, 0, 0) becomes WEST.
        var normal = new Vector3f(quad.direction().getUnitVec3f());
        matrix.transformDirection(normal);
        // Each position goes to a fresh vector, so the source quad's positions are not changed.
        // UVs and material stay as they were.
        return new BakedQuad(
            matrix.transformPosition(quad.position0(), new Vector3f()),
            matrix.transformPosition(quad.position1(), new Vector3f()),
            matrix.transformPosition(quad.position2(), new Vector3f()),
            matrix.transformPosition(quad.position3(), new Vector3f()),
            quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3(),
            Direction.getApproximateNearest(normal.x(), normal.y(), normal.z()),
            quad.materialInfo());
    }

    private static long uv(long packed, TextureAtlasSprite source, TextureAtlasSprite target) {
        // Converts an absolute atlas coordinate into its fraction of the source sprite, then into
        // the same relative spot on the target. With source U0 = 0.25 and U1 = 0.5, a U of 0.375
        // gives the fraction 0.5, which target.getU maps to the middle of the target sprite.
        float u = (UVPair.unpackU(packed) - source.getU0()) / (source.getU1() - source.getU0());
        float v = (UVPair.unpackV(packed) - source.getV0()) / (source.getV1() - source.getV0());
        return UVPair.pack(target.getU(u), target.getV(v));
    }

    public static BakedQuad retexture(
            BakedQuad quad, TextureAtlasSprite sprite, int tintIndex) {
        var material = quad.materialInfo();
        var source = material.sprite();
        // Keeps every material setting except the sprite and the tint index.
        BakedQuad.MaterialInfo info = new BakedQuad.MaterialInfo(
            sprite, material.layer(), material.itemRenderType(),
            material.itemGlintRenderType(), material.itemGlintSpecialRenderType(),
            tintIndex, material.shadeDirectionOverride(), material.lightEmission());
        return new BakedQuad(
            quad.position0(), quad.position1(), quad.position2(), quad.position3(),
            uv(quad.packedUV0(), source, sprite), uv(quad.packedUV1(), source, sprite),
            uv(quad.packedUV2(), source, sprite), uv(quad.packedUV3(), source, sprite),
            quad.direction(), info);
    }

    private NativeQuads() {}
}
