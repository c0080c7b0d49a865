/*
 * A sub-entity of a lesser shoggoth that has its own resizable hitbox and passes all damage on to
 * its parent. It can be picked and counts as the same entity as its parent in is checks. It
 * defines no synced data and saves nothing, so it holds only its name and current size.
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

public final class NativeShoggothPart extends PartEntity<NativeLesserShoggoth> {
    public final String partName;
    /**
     * Starts as a 1 by 1 box until size is called.
     */
    private EntityDimensions size = EntityDimensions.scalable(1.0F, 1.0F);

    public NativeShoggothPart(NativeLesserShoggoth parent, String name) {
        super(parent);
        this.partName = name;
    }

    public void size(float width, float height) {
        this.size = EntityDimensions.scalable(width, height);
        // Recomputes dimensions right after replacing the size, so the new bounding box takes
        // effect at once.
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Falls back to 1 by 1 if size is null.
        return size == null ? EntityDimensions.scalable(1.0F, 1.0F) : size;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean is(Entity entity) {
        return entity == this || entity == getParent();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Returns the parent's result, so a hit on any part counts exactly as a hit on the
        // shoggoth itself.
        return getParent().hurtServer(level, source, damage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }
}
