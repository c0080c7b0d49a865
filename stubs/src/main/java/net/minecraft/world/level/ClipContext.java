// Stand-in for Minecraft's ClipContext: a ray cast through blocks
package net.minecraft.world.level;

public class ClipContext {
    private final net.minecraft.world.phys.Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    /**
     * The entity is dropped here; the game keeps it for a collision context.
     */
    public ClipContext(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, Block block, Fluid fluid, net.minecraft.world.entity.Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; }
    public net.minecraft.world.phys.Vec3 getFrom() { return from; }
    public net.minecraft.world.phys.Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
