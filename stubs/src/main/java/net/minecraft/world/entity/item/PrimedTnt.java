// Stand-in for Minecraft's PrimedTnt: lit TNT
package net.minecraft.world.entity.item;

/**
 * Lit TNT that counts its fuse down and explodes with power 4; unlike Minecraft's, it never moves
 * or falls and counts down only on the server.
 */
public class PrimedTnt extends net.minecraft.world.entity.Entity {
    private int fuse = 80;

    public PrimedTnt(net.minecraft.world.entity.EntityType<? extends PrimedTnt> type, net.minecraft.world.level.Level level) { super(type, level); }

    private net.minecraft.world.entity.LivingEntity owner;

    /** TNT lit at a position, by whoever lit it (or nobody). */
    public PrimedTnt(net.minecraft.world.level.Level level, double x, double y, double z, net.minecraft.world.entity.LivingEntity owner) {
        this(net.minecraft.world.entity.EntityTypes.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public int getFuse() { return fuse; }
    public void setFuse(int fuse) { this.fuse = fuse; }

    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { output.putInt("fuse", fuse); }
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { fuse = input.getIntOr("fuse", 80); }

    /** Counts the fuse down on the server and explodes at zero. */
    @Override public void tick() {
        super.tick();
        if (level() instanceof net.minecraft.server.level.ServerLevel && --fuse <= 0) { discard(); explode(); }
    }

    protected void explode() {
        level().explode(this, getX(), getY(0.0625), getZ(), 4.0F, false, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
    }
}
