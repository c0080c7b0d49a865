// Stand-in for Forge's BakedQuadBuilder: a vertex consumer that collects four vertices (position and UV)
// into a BakedQuad on build().
package net.minecraftforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import org.joml.Vector3f;

public abstract class BakedQuadBuilder implements VertexConsumer {
    int vertexIndex;
    private Vector3f[] positions;
    private long[] uvs;
    private Direction direction = Direction.DOWN;

    protected BakedQuadBuilder() { setup(); }

    protected void setup() {
        vertexIndex = -1;
        positions = new Vector3f[] {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
        uvs = new long[4];
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        positions[++vertexIndex].set(x, y, z);
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        uvs[Math.max(vertexIndex, 0)] = UVPair.pack(u, v);
        return this;
    }

    public BakedQuadBuilder setDirection(Direction direction) { this.direction = direction; return this; }

    /** Makes the quad of the collected vertices, hands it on and starts over. */
    public BakedQuad build() {
        BakedQuad quad = new BakedQuad(new Vector3f(positions[0]), new Vector3f(positions[1]), new Vector3f(positions[2]), new Vector3f(positions[3]),
                uvs[0], uvs[1], uvs[2], uvs[3], direction, null);
        output(quad);
        setup();
        return quad;
    }

    protected abstract void output(BakedQuad quad);

    /** Keeps the last quad built. */
    public static class Single extends BakedQuadBuilder {
        private BakedQuad quad;

        @Override protected void output(BakedQuad quad) { this.quad = quad; }

        public BakedQuad getQuad() { return quad; }
    }
}
