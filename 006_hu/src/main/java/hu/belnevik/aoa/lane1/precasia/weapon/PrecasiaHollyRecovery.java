/*
 * When given a removed holly shot, spawns a zero-damage arrow in its place with the shot's
 * position, rotation and velocity, already marked as in the ground. Picking the arrow up yields
 * the item from the ammunition supplier, and who may pick it up depends on the shot's owner.
 * register must run exactly once first: it stores the supplier and the deferred entity type that
 * both other methods read. requireReady guards spawning and pickup, failing until both exist and
 * the supplier gives a non-air item.
 */
package hu.belnevik.aoa.lane1.precasia.weapon;

import hu.belnevik.aoa.AoaLegacy;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/**
 * Replaces a removed HollyArrowShot with a stopped, recoverable arrow.
 */
public final class PrecasiaHollyRecovery {
	/** Registry object assigned through the deferred entity registry. */
	public static RegistryObject<EntityType<RecoveryArrow>> TYPE;
	/**
	 * Set by register and read on each call by requireReady and getDefaultPickupItem, so the item
	 * is looked up when needed rather than fixed at registration.
	 */
	private static java.util.function.Supplier<Item> ammunition;

	/** Registers the recovery projectile type. */
	public static void register(final java.util.function.Supplier<Item> ammunitionSupplier) {
		// A non-null TYPE means register already ran, so a second call throws instead of
		// registering "holly_arrow" twice.
		if (TYPE != null)
			throw new IllegalStateException("Holly recovery registered twice");
		ammunition = Objects.requireNonNull(ammunitionSupplier);
		TYPE = AoaLegacy.ENTITIES.register("holly_arrow", () -> EntityType.Builder.<RecoveryArrow>of(RecoveryArrow::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("holly_arrow"))));
	}

	/** Fails when ammunition or projectile registration is absent. */
	public static void requireReady() {
		// requireNonNull throws NullPointerException if the supplier returns null, before the
		// comparison with AIR is reached.
		if (TYPE == null || ammunition == null || Objects.requireNonNull(ammunition.get()) == Items.AIR)
			throw new IllegalStateException("Actual shared Holly ammo/recovery registration missing");
	}

	/** Preserves the recovered projectile entity and pickup ownership rules. */
	public static void spawnRecovered(final ServerLevel level, final Entity sourceShot) {
		requireReady();
		// Needs all three: the same level, a shot already removed, and a registry key equal to the
		// holly_arrow_shot id. Any mismatch throws IllegalArgumentException, and nothing is
		// spawned.
		if (sourceShot.level() != level || !sourceShot.isRemoved() || !BuiltInRegistries.ENTITY_TYPE.getKey(sourceShot.getType()).equals(AoaLegacy.id("holly_arrow_shot")))
			throw new IllegalArgumentException("Expected original removed HollyArrowShot in this world");
		final RecoveryArrow arrow = new RecoveryArrow(TYPE.get(), level);
		// A source that is not a Projectile, or one with no owner, gives a null owner, which makes
		// pickup DISALLOWED below.
		final Entity owner = sourceShot instanceof Projectile projectile ? projectile.getOwner() : null;
		arrow.setOwner(owner);
		arrow.setPos(sourceShot.position());
		arrow.setYRot(sourceShot.getYRot());
		arrow.setXRot(sourceShot.getXRot());
		arrow.setBaseDamage(0D);
		arrow.embed();
		arrow.setDeltaMovement(sourceShot.getDeltaMovement());
		arrow.syncVelocity = true;
		// Example: an owner who is a player in creative mode gives CREATIVE_ONLY, a player not in
		// creative mode gives ALLOWED, and any other owner or null gives DISALLOWED.
		arrow.pickup = owner instanceof final Player player ? player.getAbilities().instabuild ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED : AbstractArrow.Pickup.DISALLOWED;
		level.addFreshEntity(arrow);
	}

	private PrecasiaHollyRecovery() {}

	/** Stopped arrow entity. */
	public static final class RecoveryArrow extends AbstractArrow {
		/** Entity factory constructor. */
		public RecoveryArrow(final EntityType<? extends RecoveryArrow> type, final Level level) {
			super(type, level);
			// Zero damage is also set here, so instances built by the entity factory, not only
			// those from spawnRecovered, deal none.
			setBaseDamage(0D);
		}

		private void embed() {
			setInGround(true);
		}

		/** @return actual Holly ammunition pickup stack */
		@Override protected ItemStack getDefaultPickupItem() {
			requireReady();
			// Builds a new one-item stack on each call and fails through requireReady if the
			// ammunition is absent or air.
			return new ItemStack(ammunition.get());
		}

		/** Ignores explosions. */
		@Override public boolean ignoreExplosion(final Explosion explosion) { return true; }
	}
}
