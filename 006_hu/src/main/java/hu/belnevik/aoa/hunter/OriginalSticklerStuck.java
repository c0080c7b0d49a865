/*
 * Stuck stickler attachment. It rides at the eye height of the entity it was attached to and
 * applies a kind-specific effect each server tick. It detonates once its age reaches 100 ticks, or
 * earlier if the target disappears. tick() advances age and dispatches to one of four per-kind
 * handlers. Only the Erebon handler keeps extra state: the effect cloud it creates and must
 * discard together with itself. Whether explosions break blocks is read from a world game rule
 * every time one is set off.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.LegacyWorldRules;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class OriginalSticklerStuck extends ThrowableItemProjectile {
   protected final OriginalSticklerKind kind;
   /**
    * The followed entity. When it is null or removed, a handler detonates the attachment
    * immediately.
    */
   private LivingEntity target;
   /**
    * The entity that fired the shot. Selyan heals it, and Erebon and Pluton use it as the
    * explosion source.
    */
   private LivingEntity shooter;
   private int age;
   /**
    * Created lazily on Erebon's first server tick and kept so it can be moved with the target and
    * discarded with the attachment.
    */
   private AreaEffectCloud cloud;

   public OriginalSticklerStuck(EntityType<? extends OriginalSticklerStuck> type, Level level, OriginalSticklerKind kind) {
      super((EntityType)type, level);
      this.kind = kind;
   }

   protected OriginalSticklerStuck(EntityType<? extends OriginalSticklerStuck> type, Level level, OriginalSticklerKind kind, LivingEntity shooter, LivingEntity target) {
      this(type, level, kind);
      this.shooter = shooter;
      this.target = target;
      // Starts at the target's eye height with zero rotation and zero velocity. The per-tick
      // handlers then keep it pinned there.
      this.setPos(target.getX(), target.getY() + (double)target.getEyeHeight(), target.getZ());
      this.setYRot(0.0F);
      this.setXRot(0.0F);
      this.shoot((double)0.0F, (double)0.0F, (double)0.0F, 0.0F, 0.0F);
   }

   protected Item getDefaultItem() {
      return Items.AIR;
   }

   protected double getDefaultGravity() {
      // No gravity, so the attachment never drifts between repositionings.
      return (double)0.0F;
   }

   /**
    * Collisions are ignored. The attachment ends only through the tick handlers.
    */
   protected void onHit(HitResult result) {
   }

   public void tick() {
      super.tick();
      // Erebon counts age only on the server, where its cloud lives. The other kinds count on both
      // sides but act only on the server.
      if (this.kind == OriginalSticklerKind.EREBON) {
         if (this.level() instanceof ServerLevel level) {
            ++this.age;
            this.tickErebon(level);
         }

      } else {
         ++this.age;
         if (this.level() instanceof ServerLevel level) {
            if (this.kind == OriginalSticklerKind.LUXON) {
               this.tickLuxon(level);
            } else if (this.kind == OriginalSticklerKind.SELYAN) {
               this.tickSelyan(level);
            } else {
               this.tickPluton(level);
            }

         }
      }
   }

   private void tickLuxon(ServerLevel level) {
      if (this.target != null && !this.target.isRemoved()) {
         this.setPos(this.target.getX(), this.target.getY() + (double)this.target.getEyeHeight(), this.target.getZ());
         this.setYRot(0.0F);
         this.setXRot(360.0F);
         // Fuse of 100 ticks. The blast is set one block above the attachment.
         if (this.age >= 100) {
            level.explode(this.getOwner(), this.getX(), this.getY() + 1.0, this.getZ(), 2.0F, false, explosionInteraction(level));
            this.discard();
         } else if (level.getGameTime() % 40L == 0L) {
            for(LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, this.target.getBoundingBox().inflate((double)7.0F), candidate -> candidate instanceof Enemy)) {
               entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, true));
            }

         }
      } else {
         level.explode(this.getOwner() == null ? this : this.getOwner(), this.getX(), this.getY(), this.getZ(), 2.0F, false, explosionInteraction(level));
         this.discard();
      }
   }

   private void tickSelyan(ServerLevel level) {
      if (this.target != null && !this.target.isRemoved()) {
         this.setPos(this.target.getX(), this.target.getY() + (double)this.target.getEyeHeight(), this.target.getZ());
         this.setYRot(0.0F);
         this.setXRot(360.0F);
         // Heals the shooter 0.03 per tick while it is alive and below full health, which adds up
         // to at most about 3 health over the 100-tick fuse.
         if (this.shooter != null && !this.shooter.isRemoved() && this.shooter.getHealth() > 0.0F && this.shooter.getHealth() < this.shooter.getMaxHealth()) {
            this.shooter.heal(0.03F);
         }
      } else {
         level.explode(this.getOwner() == null ? this : this.getOwner(), this.getX(), this.getY(), this.getZ(), 2.0F, false, explosionInteraction(level));
         this.discard();
         return;
      }

      // The fuse check runs after the follow branch. The detonate branch returns early, so the
      // attachment detonates only once.
      if (this.age >= 100) {
         level.explode(this.getOwner(), this.getX(), this.getY() + 1.0, this.getZ(), 2.0F, false, explosionInteraction(level));
         this.discard();
      }

   }

   private void tickErebon(ServerLevel level) {
      if (this.target != null && !this.target.isRemoved()) {
         this.setPos(this.target.getX(), this.target.getY() + (double)this.target.getEyeHeight(), this.target.getZ());
         this.setYRot(0.0F);
         this.setXRot(360.0F);
         // On the fuse, the cloud is discarded with the attachment, and the early return keeps a
         // finished cloud from being recreated or moved.
         if (this.age >= 100) {
            level.explode(this.getOwner(), this.getX(), this.getY() + 1.0, this.getZ(), 2.0F, false, explosionInteraction(level));
            this.discard();
            if (this.cloud != null) {
               this.cloud.discard();
            }

            return;
         }

         if (this.cloud == null) {
            this.cloud = new AreaEffectCloud(level, this.target.getX(), this.target.getY(), this.target.getZ());
            // The duration is set to the remaining fuse so the cloud expires together with the
            // attachment. For example, a cloud created at age 1 lasts 99 ticks. It applies Wither
            // for 40 ticks within radius 2.
            this.cloud.setDuration(100 - this.age);
            this.cloud.setRadius(2.0F);
            this.cloud.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, false, true));
            level.addFreshEntity(this.cloud);
         } else {
            // Keeps the cloud at the target's feet, while the attachment itself stays at eye
            // height.
            this.cloud.teleportTo(this.target.getX(), this.target.getY(), this.target.getZ());
         }
      } else {
         level.explode(this.shooter == null ? this : this.shooter, this.getX(), this.getY(), this.getZ(), 2.0F, false, explosionInteraction(level));
         this.discard();
         if (this.cloud != null) {
            this.cloud.discard();
         }
      }

   }

   private void tickPluton(ServerLevel level) {
      if (this.target != null && !this.target.isRemoved()) {
         this.setPos(this.target.getX(), this.target.getY() + (double)this.target.getEyeHeight(), this.target.getZ());
         this.setYRot(0.0F);
         this.setXRot(360.0F);
      } else {
         level.explode(this.shooter == null ? this : this.shooter, this.getX(), this.getY(), this.getZ(), 2.0F, false, explosionInteraction(level));
         this.explodeCoins(level);
         this.discard();
         return;
      }

      if (this.age >= 100) {
         level.explode(this.shooter, this.getX(), this.getY() + 1.0, this.getZ(), 2.0F, false, explosionInteraction(level));
         this.explodeCoins(level);
         this.discard();
      }

   }

   /**
    * Drops 27 copper coins, one for each offset of -0.5, 0 or 0.5 on each of the three axes, which
    * gives each coin a different push. Each coin has a pickup delay of 120 ticks and a lifespan of
    * 140 ticks. The method throws if the coin item is not registered.
    */
   private void explodeCoins(ServerLevel level) {
      Item coin = AoaLegacy.item("copper_coin");
      if (coin == Items.AIR) {
         throw new IllegalStateException("Pluton Stickler requires genuine aoa3:copper_coin");
      } else {
         for(float x = -0.5F; x <= 0.5F; x += 0.5F) {
            for(float y = -0.5F; y <= 0.5F; y += 0.5F) {
               for(float z = -0.5F; z <= 0.5F; z += 0.5F) {
                  ItemEntity item = new ItemEntity(level, this.getX(), this.getY(), this.getZ(), new ItemStack(coin));
                  item.setPickUpDelay(120);
                  item.setDeltaMovement(item.getDeltaMovement().add((double)x, (double)y, (double)z));
                  item.lifespan = 140;
                  level.addFreshEntity(item);
               }
            }
         }

      }
   }

   /**
    * When the destructive-weapon game rule is true, explosions break blocks as TNT does. Otherwise
    * they break none.
    */
   private static Level.ExplosionInteraction explosionInteraction(ServerLevel level) {
      return level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get()) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
   }
}
