/*
 * A hitbox piece of the boss that passes damage to its parent and counts as the same entity; it
 * holds only a fixed size and an index, with no synced or saved state.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.entity.PartEntity;

public final class NativeAsorahPart extends PartEntity<NativeAsorah> {
    public final int index;
    private final EntityDimensions size;

    public NativeAsorahPart(NativeAsorah parent, int index, float width, float height) {
        super(parent);
        this.index = index;
        this.size = EntityDimensions.scalable(width, height);
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Falls back to a 1 by 1 box while size is still null, before the constructor assigns it.
        // refreshDimensions runs after the assignment, so the real box then applies.
        return size == null ? EntityDimensions.scalable(1.0F, 1.0F) : size;
    }

    @Override
    public boolean isPickable() {
        // Stops being targetable once the parent is dead or dying.
        return !getParent().isDeadOrDying();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Damage goes to the parent's hurtPart along with this part, so the parent decides the
        // outcome.
        return getParent().hurtPart(level, this, source, damage);
    }

    @Override
    public boolean is(Entity entity) {
        return entity == this || entity == getParent();
    }
}
