/*
 * An entity with no synced or saved data that removes itself after 200 ticks. Each tick applies
 * friction-damped sliding while it moves along either horizontal axis, then gravity, then moves
 * again. On the server it passes every overlapping player to playerTouch and stops once the stone
 * has been removed.
 */
package hu.belnevik.aoa;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Short-lived skill stone that falls, slides and is collected by touching players. */
public abstract class SkillStone extends Entity {

  protected SkillStone(EntityType<?> type, Level level) {
    super(type, level);
    this.setSilent(true);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
  }

  @Override
  public void tick() {
    super.tick();
    // At the standard 20 ticks per second this is ten seconds of life.
    if (this.tickCount >= 200) {
      this.discard();
      return;
    }
    Vec3 movement = this.getDeltaMovement();
    if (movement.x != 0 || movement.z != 0) {
      // On the ground, the block below scales the friction; in the air only 0.91 applies. Vertical
      // speed decays by 0.98 either way.
      float friction = this.onGround()
          ? this.level().getBlockState(this.blockPosition().below()).getBlock().getFriction() * 0.91F
          : 0.91F;
      this.move(MoverType.SELF, movement);
      movement = movement.multiply(friction, 0.98F, friction);
      this.setDeltaMovement(movement);
    }
    if (!this.isNoGravity()) {
      this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.08, 0.0));
    }
    this.move(MoverType.SELF, this.getDeltaMovement());
    if (this.level() instanceof ServerLevel) {
      for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox())) {
        this.playerTouch(player);
        // A touch can remove the stone, so the loop stops to keep later players from touching a
        // discarded entity.
        if (this.isRemoved()) {
          return;
        }
      }
    }
  }

  @Override
  public boolean isPushable() {
    return false;
  }

  @Override
  public boolean isPickable() {
    return false;
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    // Only falling out of the world removes it; all other damage is ignored and reported as not
    // applied.
    if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
      this.discard();
      return true;
    }
    return false;
  }
}
