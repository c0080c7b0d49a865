// Stand-in for Minecraft's EnderDragonPart: one hitbox of the dragon, forwarding hits to it.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class EnderDragonPart extends net.minecraftforge.entity.PartEntity<EnderDragon> {
    public final EnderDragon parentMob;
    public final String name;
    public EnderDragonPart(EnderDragon parent, String name, float width, float height) { super(parent); this.parentMob = parent; this.name = name; }
    /**
     * Hits skip the dragon's per-part hurt, so body hits are not reduced, unlike Minecraft.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return parentMob.hurtServer(level, source, amount); }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}
}
