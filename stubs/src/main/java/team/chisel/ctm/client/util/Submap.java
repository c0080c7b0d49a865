// Stand-in for CTM's Submap: a sub-rectangle of a sprite, in pixels or in unit scale.
package team.chisel.ctm.client.util;

public record Submap(float width, float height, float xOffset, float yOffset) {
    public static Submap fromPixelScale(float width, float height, float xOffset, float yOffset) {
        return new Submap(width, height, xOffset, yOffset);
    }

    public Submap unitScale() {
        return new Submap(width / 16F, height / 16F, xOffset / 16F, yOffset / 16F);
    }
}
