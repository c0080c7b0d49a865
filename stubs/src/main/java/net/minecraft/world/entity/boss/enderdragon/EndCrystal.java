// Stand-in for Minecraft's EndCrystal: an end crystal
package net.minecraft.world.entity.boss.enderdragon;

public class EndCrystal extends net.minecraft.world.entity.Entity {
    public EndCrystal(net.minecraft.world.entity.EntityType<? extends EndCrystal> type, net.minecraft.world.level.Level level) { super(type, level); }

    /**
     * This only removes the crystal, whereas Minecraft's crystal explodes when hit.
     */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { discard(); return true; }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}
}
