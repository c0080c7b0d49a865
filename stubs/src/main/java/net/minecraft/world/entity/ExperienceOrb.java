// Stand-in for Minecraft's ExperienceOrb: dropped experience
package net.minecraft.world.entity;

public class ExperienceOrb extends net.minecraft.world.entity.Entity {
    public ExperienceOrb(net.minecraft.world.entity.EntityType<? extends ExperienceOrb> type, net.minecraft.world.level.Level level) { super(type, level); }

    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}

    private int value;

    public int getValue() { return value; }

    /** Drops the amount as orbs of at most 2477 each at the position. */
    public static void award(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, int amount) {
        while (amount > 0) {
            // This stub splits off up to 2477 at a time, so 100 makes a single orb; vanilla cuts
            // fixed sizes, so 100 becomes orbs of 73, 17, 7 and 3.
            int part = Math.min(amount, 2477);
            amount -= part;
            ExperienceOrb orb = new ExperienceOrb(EntityTypes.EXPERIENCE_ORB, level);
            orb.value = part;
            orb.setPos(pos.x, pos.y, pos.z);
            level.addFreshEntity(orb);
        }
    }
}
