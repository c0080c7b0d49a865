// Stand-in for Minecraft's EnderDragon: the ender dragon
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon extends net.minecraft.world.entity.Mob {
    public EnderDragon(net.minecraft.world.entity.EntityType<? extends EnderDragon> type, net.minecraft.world.level.Level level) { super(type, level); }

    private final EnderDragonPart[] subEntities = { new EnderDragonPart(this, "head", 1.0F, 1.0F), new EnderDragonPart(this, "body", 5.0F, 3.0F) };

    @Override public EnderDragonPart[] getParts() { return subEntities; }

    public EnderDragonPart[] getSubEntities() { return subEntities; }

    /** Damage dealt to one part: the head takes it in full, any other part a quarter plus one. */
    public boolean hurt(net.minecraft.server.level.ServerLevel level, EnderDragonPart part, net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (part != subEntities[0]) amount = amount / 4.0F + Math.min(amount, 1.0F);
        return hurtServer(level, source, amount);
    }
}
