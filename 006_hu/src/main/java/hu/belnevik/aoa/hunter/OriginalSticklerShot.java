/*
 * Flying stickler projectile. It deals armor-scaled impact damage and, on hitting a living entity,
 * spawns the kind's stuck attachment on it. Only shots made by the shooter constructor are armed.
 * The factory constructor produces unarmed instances with no lifetime and no weapon callback.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaDeeplandsGuns;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class OriginalSticklerShot extends AoaDeeplandsGuns.Bullet {
   protected final OriginalSticklerKind kind;
   /**
    * Set only by the shooter constructor. It gates the lifetime and the weapon callback.
    */
   private boolean armed;

   public OriginalSticklerShot(EntityType<? extends OriginalSticklerShot> type, Level level, OriginalSticklerKind kind) {
      super(type, level);
      this.kind = kind;
   }

   protected OriginalSticklerShot(EntityType<? extends OriginalSticklerShot> type, Level level, LivingEntity shooter, InteractionHand hand, OriginalSticklerKind kind) {
      super(type, level, shooter, hand, true, 0.0F);
      this.kind = kind;
      this.armed = true;
   }

   protected double getDefaultGravity() {
      return (double)0.015F;
   }

   protected int lifetimeTicks() {
      // Armed shots live 120 ticks. Unarmed ones get 0.
      return this.armed ? 120 : 0;
   }

   protected boolean persistFiringState() {
      return false;
   }

   protected boolean hasWeaponCallback() {
      return this.armed;
   }

   protected boolean nonLivingGunFallback() {
      return false;
   }

   /**
    * Damage grows with the target's armor instead of being reduced by it. With 20 armor, the
    * multiplier is 1 + 20 × 1.5 / 100 = 1.3, so damage is 35 × 1.3 = 45.5, or 56.875 with HARDCORE
    * on. Non-living targets take the flat 35.
    */
   public float impactDamage(Entity target, LivingEntity owner) {
      float multiplier = 1.0F;
      if (target instanceof LivingEntity living) {
         multiplier = (float)((double)multiplier * ((double)1.0F + living.getAttributeValue(Attributes.ARMOR) * (double)1.5F / (double)100.0F));
      }

      return (float)(35.0 * (OriginalHunters.HARDCORE.get() ? 1.25 : 1.0)) * multiplier;
   }

   /**
    * Only living targets receive an attachment, because the attachment needs a LivingEntity to
    * follow.
    */
   protected void afterEntityImpact(ServerLevel level, Entity target, LivingEntity owner, boolean armorOnly) {
      if (target instanceof LivingEntity living) {
         level.addFreshEntity(OriginalSticklerEntities.newAttachment(this.kind, level, owner, living));
      }

   }
}
