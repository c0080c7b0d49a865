// Stand-in for Minecraft's LightningBolt: a lightning strike
package net.minecraft.world.entity;

public class LightningBolt extends net.minecraft.world.entity.Entity {
    public LightningBolt(net.minecraft.world.entity.EntityType<? extends LightningBolt> type, net.minecraft.world.level.Level level) { super(type, level); }

    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}

    private boolean visualOnly;

    /** A bolt for show: it sets nothing alight and hurts nobody. */
    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    public boolean isVisualOnly() { return visualOnly; }
}
