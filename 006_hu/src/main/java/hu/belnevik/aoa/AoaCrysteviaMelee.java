/*
 * Registers two Crystevia melee weapons, a greatblade and a maul, and supplies their damage,
 * durability and hit behaviour. Both items share damage(), whose base value rises by a quarter in
 * hardcore hunter mode. Both also share update(), which inventory ticks call to keep each stack's
 * stored damage modifier in step with that value. The blade inherits its strike from the Deeplands
 * greatblade and adds a random splash against nearby enemies. The maul runs its own attack in
 * attackEntity, scaling damage by charge and effects, then pushes the target through
 * scaledKnockback, which posts the Forge knockback event before changing motion.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterMob;
import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public final class AoaCrysteviaMelee {
  public static void register() {
    // Both items get base attack damage, a negative speed modifier and extra reach, all on the
    // main hand; the identifiers built from these names are the ones update() later matches.
    AoaLootItems.item("crystal_greatblade", p -> new Blade(
        p.durability(1480).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))
            .attributes(attributes("crystal_greatblade", 22.0, -3.24000012874603271484, 2.0))));
    AoaLootItems.item("crystal_maul", p -> new Maul(p.durability(1400).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))
    .attributes(attributes("crystal_maul", 23.5, -3.46667, 1.0))
        .component(DataComponents.WEAPON, new Weapon(0, 5.0f))));
  }

  /**
   * Each modifier id is the item name plus _damage, _speed or _reach, so update() can find the
   * damage entry again by rebuilding the same id.
   */
  private static ItemAttributeModifiers attributes(String n, double dmg, double spd, double range) {
    return ItemAttributeModifiers.builder()
        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(AoaLegacy.id(n + "_damage"), dmg, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id(n + "_speed"), spd, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(AoaLegacy.id(n + "_reach"), range, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build();
  }

  /**
   * Worked example: the maul gives 23.5 normally and 23.5 × 1.25 = 29.375 in hardcore; the blade
   * gives 22.0 or 27.5. The value is read on every call, so a mode change shows up at the next
   * inventory tick.
   */
  public static double damage(boolean maul) {return (maul ? 23.5 : 22.0) * (OriginalHunters.HARDCORE.get() ? 1.25 : 1.0);}

  // Rewrites the stack's damage modifier whenever its amount differs from the current damage value.
  private static void update(ItemStack stack, boolean maul) {
    Identifier id = AoaLegacy.id((maul ? "crystal_maul" : "crystal_greatblade") + "_damage");
    double damage = damage(maul);
    ItemAttributeModifiers attrs = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    // Leaves the stack untouched when no entry with this id has a different amount, which also
    // covers stacks that lack the entry entirely; an entry is never added.
    if (attrs.modifiers().stream().noneMatch(m -> m.modifier().id().equals(id) && m.modifier().amount() != damage)) return;
    ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
    // Every other entry is copied with its attribute, slot and display kept, and the damage entry
    // keeps its operation, so only the amount changes.
    for (ItemAttributeModifiers.Entry entry : attrs.modifiers()) {
      AttributeModifier modifier = entry.modifier();
      if (modifier.id().equals(id)) modifier = new AttributeModifier(id, damage, modifier.operation());
      builder.add(entry.attribute(), modifier, entry.slot(), entry.display());
    }
    stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build());
  }

  public static final class Blade extends AoaDeeplandsMelee.SubterraneanGreatblade {
    public Blade(Properties p) {super(p);}
    @Override protected double weaponDamage() {return AoaCrysteviaMelee.damage(false);}

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
      AoaCrysteviaMelee.update(stack, false);
    }

    @Override protected void meleeEffect(ItemStack stack, LivingEntity attacker, Entity target, float damage) {
      if (!(attacker.level() instanceof ServerLevel level)) return;
      // Hits every living Enemy within 2 blocks of the target's box, including the struck target
      // when it is an Enemy; non-hostile mobs and players are left alone.
      for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(2.0), e -> e instanceof Enemy)) {
        // Each victim gets its own roll in [0, 1.5) scaled by how much of the full weapon damage
        // the main hit carried: a strike of 11 against a weapon value of 22.0 gives at most 0.75.
        float scaled = AoaDeeplandsMelee.PROC_RANDOM.nextFloat() * 1.5f * (damage / (float) weaponDamage());
        DamageSource source = attacker instanceof Player player ? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(attacker);
        if (e.isInvulnerableTo(level, source)) continue;
        AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(e.getType());
        // Hunter-gated mobs are skipped unless the attacker meets the required hunter level.
        if (rule != null && !OriginalHunterMob.canAttack(attacker, rule.requiredLevel())) continue;
        // Clearing the cooldown lets the splash land even though the main hit has just started the
        // target's hurt cooldown.
        e.damageCooldownTime = 0;
        e.hurtServer(level, source, scaled);
      }
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
      out.accept(Component.translatable("aoa3.crystevia_melee.blade"));
    }
  }

  public static class Maul extends Item {
    public Maul(Properties p) {super(p);}
    protected double weaponDamage() {return damage(true);}
    protected float knockback() {return 3.1f;}

    protected void meleeEffect(ItemStack stack, LivingEntity attacker, Entity target, float damage, float charge) {
      // Slowness lasts 40 ticks at amplifier 1, marked ambient with visible particles.
      if (target instanceof LivingEntity livingTarget) livingTarget.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, true, true));
    }

    @Override public ItemUseAnimation getUseAnimation(ItemStack stack) {return ItemUseAnimation.BLOCK;}
    /**
     * Creative players cannot break blocks with the maul; everyone else can.
     */
    @Override public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) {return !(miner instanceof Player player && player.getAbilities().instabuild);}
    @Override public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
      // Only the server charges durability, and blocks with zero hardness cost nothing;
      // ROCK-tagged blocks cost 1, all others 2.
      if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0f) stack.hurtAndBreak(state.is(AoaDeeplandsMelee.ROCK) ? 1 : 2, miner, EquipmentSlot.MAINHAND);
      return true;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
      update(stack, true);
    }
    
    /**
     * Runs the maul's own attack on the server and returns true so the regular attack is not
     * applied as well; on the client it only returns true.
     */
    @Override public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
      if (player.level() instanceof ServerLevel) {
        try {
          // A negative damage argument tells attackEntity to derive the amount from
          // weaponDamage().
          attackEntity(stack, entity, player, -1.0f);
        } finally {
          // The reset sits in finally, after attackEntity has read the charge, so the cooldown
          // restarts even if the attack throws.
          player.resetAttackStrengthTicker();
        }
      }
      return true;
    }

    /**
     * The result is false on every path, including successful hits.
     */
    public boolean attackEntity(ItemStack stack, Entity target, LivingEntity attacker, float damage) {
      if (!(attacker.level() instanceof ServerLevel level)) return false;
      // Any negative damage becomes the weapon value plus 1, for example 24.5 for the maul outside
      // hardcore.
      if (damage < 0.0f) damage = (float) weaponDamage() + 1.0f;
      DamageSource source = attacker instanceof Player player ? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(attacker);
      if (attacker instanceof Player player) {
        // Projectiles take the raw damage with no effect or charge scaling, no knockback and no
        // durability cost.
        if (target instanceof AbstractHurtingProjectile) {
          target.hurtServer(level, source, damage);
        } else {
          MobEffectInstance strength = player.getEffect(MobEffects.STRENGTH);
          MobEffectInstance weakness = player.getEffect(MobEffects.WEAKNESS);
          // Strength adds 3 per level and Weakness removes 4 per level before charge scaling.
          // Example: 24.5 with Strength II becomes 30.5; at half charge it is 30.5 × 0.5 + 0.1 =
          // 15.35.
          if (strength != null) damage += (float) ((strength.getAmplifier() + 1) * 3);
          if (weakness != null) damage -= (float) ((weakness.getAmplifier() + 1) * 4);
          float charge = player.getAttackStrengthScale(0.0f);
          damage = damage * charge + 0.1f;
          // Each crush enchantment level adds 15 % knockback; at level 2 the push is 1.3 × 3.1 ×
          // charge.
          float crush = 1.0f + 0.15f * AoaDeeplandsGuns.enchant(level, stack, "crush");
          // Health is sampled before the hit so the loss can be turned into particles.
          float oldHealth = target instanceof LivingEntity living ? living.getHealth() : 0.0f;
          // The dragon is damaged through its first part, as a part hit would be; if the hit is
          // refused, nothing else happens and no durability is spent.
          if (!(target instanceof EnderDragon dragon ? dragon.hurt(level, dragon.getParts()[0], source, damage) : target.hurtServer(level, source, damage))) return false;
          if (target instanceof LivingEntity living) {
            scaledKnockback(living, knockback() * crush * charge, attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
            // One damage indicator is sent per 2 health lost, rounded down: losing 7 health shows
            // 3.
            int numbers = (int) ((oldHealth - living.getHealth()) / 2.0f);
            if (numbers > 0) level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ(), numbers, 0.1, 0.0, 0.1, 0.2);
          }
          stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
          meleeEffect(stack, attacker, target, damage, charge);
        }
      } else if (target instanceof LivingEntity living) scaledKnockback(living, knockback(), attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
      return false;
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
      out.accept(Component.translatable("aoa3.crystevia_melee.maul"));
    }
  }

  public static void scaledKnockback(LivingEntity entity, float power, double x, double z) {
    // Creative players are never pushed.
    if (entity instanceof Player player && player.getAbilities().instabuild) return;
    LivingKnockBackEvent event = new LivingKnockBackEvent(entity, power, x, z);
    // A cancelled event stops the knockback; listeners may also change strength and direction,
    // which are read back below.
    if (LivingKnockBackEvent.BUS.post(event)) return;
    // Strength is reduced by the target's knockback resistance, so a resistance of 0.4 keeps 60 %
    // of it.
    power = event.getStrength() * (float) (1.0 - entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
    x = event.getRatioX();
    z = event.getRatioZ();
    // Non-finite values from listeners or attributes abort the push instead of writing them into
    // motion.
    if (!Float.isFinite(power) || !Double.isFinite(x) || !Double.isFinite(z)) return;
    float length = (float) Math.sqrt(x * x + z * z);
    // The direction is normalized, and a zero vector gives no horizontal push. Example: x 3, z 4
    // and power 3.1 give length 5 and pushes of 1.86 and 2.48.
    double pushX = length > 0.0f ? x / length * power : 0.0;
    double pushZ = length > 0.0f ? z / length * power : 0.0;
    Vec3 motion = entity.getDeltaMovement();
    // Since x and z point from target to attacker, subtracting the push drives the target away;
    // existing horizontal motion is halved, and grounded targets get a lift capped near 0.4.
    entity.setDeltaMovement(new Vec3(motion.x / 2.0 - pushX, entity.onGround() ? Math.min(motion.y / 2.0 + power, 0.4000000059604645) : motion.y, motion.z / 2.0 - pushZ));
    // Flags the new velocity so it is sent to clients.
    entity.syncVelocity = true;
  }

  private AoaCrysteviaMelee() {}
}
