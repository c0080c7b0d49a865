// Stand-in for Minecraft's EntityRenderState: what a renderer extracts from an entity to draw it.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public float boundingBoxWidth, boundingBoxHeight, eyeHeight;
    public boolean isInvisible, isDiscrete;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public net.minecraft.world.entity.EntityType<?> entityType;
}
