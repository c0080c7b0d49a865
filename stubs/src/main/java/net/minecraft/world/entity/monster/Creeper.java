// Stand-in for Minecraft's Creeper: a monster that blows up near its target (swell, then explode).
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swell;
    private boolean powered;
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
    public boolean isPowered() { return powered; }
    /** One step of the fuse while a target is within 3 blocks; at 30 it explodes (power 3, 6 when powered). */
    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        swell = getTarget() != null && distanceToSqr(getTarget()) < 9.0 ? swell + 1 : Math.max(0, swell - 1);
        if (swell >= 30) {
            discard();
            server.explode(this, getX(), getY(), getZ(), powered ? 6.0F : 3.0F, false, Level.ExplosionInteraction.MOB);
        }
    }
}
