/*
 * Adds a bow that fires a custom arrow entity and accepts only one ammo item, looked up by
 * registry id. `register` creates the entity type and the bow item. The bow's `releaseUsing` finds
 * ammo with `findAmmo` and turns draw time into a speed with `velocity`. On the server it then
 * builds a `DeepArrow` and copies base damage, Punch and Flame from the bow into it. The arrow
 * works out its hit damage from that stored base and its current speed, and keeps a trail and a
 * glowing effect only until it first lands.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

public final class AoaDeepBow {
	/**
	 * Filled by `register`; the shooter constructor of `DeepArrow` reads it, so `register` must
	 * run before any shot.
	 */
	public static RegistryObject<EntityType<DeepArrow>> ARROW;

	private AoaDeepBow() {}

	public static void register() {
		ARROW = AoaLegacy.ENTITIES.register("deep_arrow", () -> EntityType.Builder.of(DeepArrow::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("deep_arrow"))));
		AoaLootItems.item("deep_bow", properties -> new DeepBow(properties.durability(700).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))));
	}

	public static Item ammo() {
		// Looked up on every call; every ammo check, pickup drop and fallback arrow stack goes
		// through here.
		return BuiltInRegistries.ITEM.getValue(Identifier.parse("l2archery:iron_arrow"));
	}

	public static int enchant(Level level, ItemStack stack, ResourceKey<Enchantment> enchantment) {
		// Uses `lookupOrThrow` and `getOrThrow`, so a missing enchantment entry throws rather than
		// yielding 0.
		return EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment), stack);
	}

	public static final class DeepBow extends BowItem {
		public DeepBow(Item.Properties properties) {
			super(properties);
		}

		@Override
		public Predicate<ItemStack> getAllSupportedProjectiles() {
			return stack -> stack.is(ammo());
		}

		@Override
		public boolean releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int charge) {
			if (!(shooter instanceof Player player)) return false;

			// Instant-build players and Infinity bows need no ammo, use none, and their arrows can
			// only be picked up in creative.
			boolean creative = player.getAbilities().instabuild || enchant(level, stack, Enchantments.INFINITY) > 0;
			ItemStack ammoStack = findAmmo(player);
			// Draw ticks are 72000 minus the remaining use time, scaled by 0.85. The Forge event
			// may change this value, and a negative result cancels the shot.
			charge = ForgeEventFactory.onArrowLoose(stack, level, player, (int)((72000 - charge) * 0.85f), !ammoStack.isEmpty() || creative);
			if (charge < 0 || ammoStack.isEmpty() && !creative) return false;

			float velocity = velocity(charge);
			// Holding 3 ticks gives charge 2 and speed 0.07, which is rejected. Holding 4 ticks
			// gives charge 3 and speed of about 0.11, the shortest draw that fires.
			if (velocity < 0.1d) return false;

			if (level instanceof ServerLevel serverLevel) {
				// With no ammo (the creative path) a fresh stack is made; otherwise one item is
				// copied from the found stack.
				ItemStack arrowStack = ammoStack.isEmpty() ? new ItemStack(ammo()) : ammoStack.copyWithCount(1);
				DeepArrow arrow = new DeepArrow(serverLevel, player, arrowStack, stack);
				arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, velocity * 3f, 1f);
				// Base damage is 15.5, or 19.375 in hardcore. Power adds 1.5 per level plus 1, so
				// Power V in hardcore gives 27.875.
				arrow.originalDamage = 15.5d * (OriginalHunters.HARDCORE.get() ? 1.25f : 1f);
				int power = enchant(level, stack, Enchantments.POWER);
				if (power > 0) arrow.originalDamage += power * 1.5d + 1d;
				arrow.punch = enchant(level, stack, Enchantments.PUNCH);
				// Only a full draw is critical. Speed 1 needs charge 20, which is 24 held ticks.
				arrow.setCritArrow(velocity >= 1f);
				if (enchant(level, stack, Enchantments.FLAME) > 0) arrow.igniteForSeconds(100f);
				if (creative) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
				serverLevel.addFreshEntity(arrow);
				stack.hurtAndBreak(1, player, player.getUsedItemHand());
				// This is the stack that `findAmmo` returned, so shrinking it takes the arrow from
				// the player's inventory.
				if (!creative) ammoStack.shrink(1);
			}

			// Runs on both sides, so the client plays the sound although only the server spawns
			// the arrow. Pitch is about 0.71 to 0.83, plus half the speed.
			level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f, 1f / (player.getRandom().nextFloat() * 0.4f + 1.2f) + velocity * 0.5f);
			return true;
		}
	}

	public static final class DeepArrow extends AbstractArrow {
		/**
		 * Base damage before speed scaling; set by the bow at launch and restored from saved data.
		 */
		private double originalDamage = 15.5d;
		private int punch;
		/**
		 * Set on the first block hit or while lodged in the ground, and never cleared. Once set,
		 * it stops the particle trail and the glowing effect.
		 */
		private boolean hitGround;

		public DeepArrow(EntityType<? extends DeepArrow> type, Level level) {
			super(type, level);
		}

		public DeepArrow(Level level, LivingEntity shooter, ItemStack ammo, ItemStack bow) {
			super(ARROW.get(), shooter, level, ammo, bow);
			this.setPos(shooter.getX(), shooter.getEyeY() - 0.1f, shooter.getZ());
			this.pickup = AbstractArrow.Pickup.ALLOWED;
		}

		@Override
		protected ItemStack getDefaultPickupItem() {
			return new ItemStack(ammo());
		}

		@Override
		public void tick() {
			super.tick();
			if (this.isInGround()) this.hitGround = true;

			if (this.level() instanceof ServerLevel level && !this.hitGround) {
				level.sendParticles(ParticleTypes.FIREWORK, this.getX(), this.getY() + 0.1d, this.getZ(), 1, 0d, 0d, 0d, 0d);
			}
		}

		@Override
		protected void onHitBlock(BlockHitResult result) {
			this.hitGround = true;
			super.onHitBlock(result);
		}

		public float originalImpactDamage() {
			// Damage is base/1.5 times speed/3, so an arrow still at its launch speed of 3 deals
			// 15.5/1.5 ≈ 10.33. At zero speed the divisor is infinite and the damage is 0. A crit
			// adds a quarter plus a random part up to damage/1.5, so at most about 19.8.
			float damage = (float)(this.originalDamage / 1.5d) / (3f / (float)this.getDeltaMovement().length());
			if (this.isCritArrow()) damage += damage / 4f + this.random.nextFloat() * (damage / 1.5f);
			return damage;
		}

		@Override
		protected void onHitEntity(EntityHitResult result) {
			if (!(this.level() instanceof ServerLevel level)) return;

			Entity target = result.getEntity();
			Entity owner = this.getOwner();
			// Endermen are matched by registry id. They are never set alight, and a hit on them
			// does not remove the arrow.
			boolean enderman = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).equals(Identifier.parse("minecraft:enderman"));
			float impactDamage = this.originalImpactDamage();

			if (this.isOnFire() && !enderman) target.igniteForSeconds(5f);

			DamageSource source = this.damageSources().arrow(this, owner == null ? this : owner);
			if (target.hurtServer(level, source, impactDamage)) {
				if (target instanceof LivingEntity living) {
					living.setArrowCount(living.getArrowCount() + 1);
					if (this.punch > 0) {
						Vec3 motion = this.getDeltaMovement();
						double horizontal = motion.horizontalDistance();
						// Knockback points along the arrow's horizontal direction with length
						// punch × 0.3, plus a 0.1 lift; Punch II pushes 0.6. A purely vertical
						// arrow gives none.
						if (horizontal > 0d) {
							living.setDeltaMovement(living.getDeltaMovement().add(motion.x * this.punch / 2d * 0.6f / horizontal, 0.1d, motion.z * this.punch / 2d * 0.6f / horizontal));
						}
					}
					EnchantmentHelper.doPostAttackEffects(level, living, source);
					if (!this.hitGround) living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, true, true));
					// Sends the hit-sound event to the shooting player's client when another
					// player is struck.
					if (living instanceof Player && living != owner && owner instanceof ServerPlayer player && player.connection != null) {
						player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.PLAY_ARROW_HIT_SOUND, 0f));
					}
				}

				this.playSound(SoundEvents.ARROW_HIT, 1f, 1.2f / (this.random.nextFloat() * 0.2f + 0.9f));
				if (!enderman) this.discard();
			}
			else {
				// A rejected hit bounces the arrow back at a tenth of its speed, turned round.
				this.setDeltaMovement(this.getDeltaMovement().scale(-0.1f));
				this.setYRot(this.getYRot() + 180f);
				// A nearly stopped arrow is removed, and drops its ammo item only when normal
				// pickup is allowed.
				if (this.getDeltaMovement().lengthSqr() < 1.0E-3f) {
					if (this.pickup == AbstractArrow.Pickup.ALLOWED) this.spawnAtLocation(level, this.getDefaultPickupItem(), 0.1f);
					this.discard();
				}
			}
		}

		@Override
		protected void addAdditionalSaveData(ValueOutput output) {
			super.addAdditionalSaveData(output);
			output.putDouble("AoABowDamage", this.originalDamage);
			output.putInt("AoAPunch", this.punch);
			output.putBoolean("AoAHitGround", this.hitGround);
		}

		@Override
		protected void readAdditionalSaveData(ValueInput input) {
			super.readAdditionalSaveData(input);
			// The defaults cover entities saved without these keys.
			this.originalDamage = input.getDoubleOr("AoABowDamage", 15.5d);
			this.punch = input.getIntOr("AoAPunch", 0);
			this.hitGround = input.getBooleanOr("AoAHitGround", false);
		}
	}

	/**
	 * Checks the off hand, then the main hand, then inventory order, and returns the found stack
	 * itself so the caller's shrink reduces it.
	 */
	public static ItemStack findAmmo(Player player) {
		if (player.getOffhandItem().is(ammo())) return player.getOffhandItem();
		if (player.getMainHandItem().is(ammo())) return player.getMainHandItem();

		for (ItemStack stack : player.getInventory()) {
			if (stack.is(ammo())) return stack;
		}

		return ItemStack.EMPTY;
	}

	public static float velocity(int charge) {
		float time = charge / 20f;
		// Seconds drawn, t, map to (t² + 2t)/3, capped at 1. For example, charge 10 gives t = 0.5
		// and a speed of about 0.42.
		return Math.min(1f, (time * time + time * 2f) / 3f);
	}
}
