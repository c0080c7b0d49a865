/*
 * Registers the Barathos staff items, the firefly shot and hive soldier entity types, the hive
 * soldier's attributes and two cast sounds, then turns a staff use into a server-side spawn gated
 * by a charge adapter bound from outside. register must run before any staff is used, because Cast
 * reads the entity and sound fields it fills. On use, the staff wraps the spawn in a one-shot
 * supplier and hands it to the adapter. The sound, cooldown and use stat follow only when the
 * adapter approved and the world accepted the entity.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaColourCannon;
import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class BarathosStaffs {
    static RegistryObject<EntityType<FireflyShot>> FIREFLY;
    private static RegistryObject<SoundEvent> fireflySound, warlockSound;
    static RegistryObject<EntityType<HiveSoldier>> HIVE_SOLDIER;

    private BarathosStaffs() {}

    static void register() {
        FIREFLY = BarathosBosses.actor("firefly_shot", EntityType.Builder.<FireflyShot>of(
            FireflyShot::new, MobCategory.MISC).sized(0.25f, 0.25f));
        HIVE_SOLDIER = BarathosBosses.actor("hive_soldier", EntityType.Builder.<HiveSoldier>of(
            HiveSoldier::new, MobCategory.CREATURE).sized(0.5625f, 1.75f).eyeHeight(1.59375f));
        // HIVE_SOLDIER.get() is only evaluated when the attribute event fires, so the lookup
        // happens after the entity type has been registered.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(HIVE_SOLDIER.get(), Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 25.0).add(Attributes.ATTACK_DAMAGE, 10.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.FOLLOW_RANGE, 16.0).build()));
        // Cast.sound reads these lazily, so both must be assigned before the first cast.
        fireflySound = AoaSounds.original("item.staff.firefly.cast");
        warlockSound = AoaSounds.original("item.staff.shadow.cast");
        // The three staffs share enchantability and repair material; only durability and the Cast
        // they trigger differ.
        AoaLootItems.item("firefly_staff", p -> new Staff(p.durability(1230).enchantable(8)
            .repairable(AoaLegacy.item("magic_repair_dust")), Cast.FIREFLY));
        AoaLootItems.item("warlock_staff", p -> new Staff(p.durability(1050).enchantable(8)
            .repairable(AoaLegacy.item("magic_repair_dust")), Cast.WARLOCK));
        AoaLootItems.item("hive_staff", p -> new Staff(p.durability(1130).enchantable(8)
            .repairable(AoaLegacy.item("magic_repair_dust")), Cast.HIVE));
    }

    /**
     * Charge adapter for the staffs: decides whether a cast may happen and, if so,
     * invokes the supplied effect at most once; the effect reports whether the entity spawned.
     */
    @FunctionalInterface
    public interface ChargeCast {
        boolean tryCast(ServerPlayer player, InteractionHand hand, ItemStack staff, BooleanSupplier fire);
    }

    /**
     * Volatile so the use path sees an adapter bound from another thread without taking the lock.
     * While it is still null, every server-side staff use fails.
     */
    private static volatile ChargeCast chargeCast;

    /**
     * Synchronizing makes the null check and assignment atomic, so at most one adapter is ever
     * bound. A second call throws, and a null argument throws from requireNonNull without setting
     * the field.
     */
    public static synchronized void bindChargeCast(ChargeCast cast) {
        if (chargeCast != null) throw new IllegalStateException("Duplicate Barathos staff charge adapter");
        chargeCast = Objects.requireNonNull(cast);
    }

    private enum Cast {
        FIREFLY, WARLOCK, HIVE;

        /**
         * Returns a fresh entity that is not yet in the world on every call. The hive soldier is
         * tamed to the caster and placed at the caster's position; the other two receive their
         * owner through their constructors.
         */
        Entity create(ServerPlayer player, InteractionHand hand) {
            return switch(this) {
                case FIREFLY -> new FireflyShot(player, hand);
                case WARLOCK -> new BaronBomb(player);
                case HIVE -> {
                    var soldier = new HiveSoldier(BarathosStaffs.HIVE_SOLDIER.get(), player.level());
                    soldier.tame(player);
                    soldier.setPos(player.getX(), player.getY(), player.getZ());
                    yield soldier;
                }
            };
        }

        /**
         * Every value other than FIREFLY, HIVE included, plays the warlock sound.
         */
        SoundEvent sound() {
            return this == FIREFLY ? fireflySound.get() : warlockSound.get();
        }
    }

    // Every staff cast puts the used stack on a 12 tick cooldown.
    private static final class Staff extends Item {
        private final Cast cast;

        Staff(Properties props, Cast cast) {
            super(props);
            this.cast = cast;
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            var other = player.getMainHandItem();
            // An off-hand staff refuses to cast while the main hand holds one of these guns, the
            // cannon, the sniper or the gardener item. A main-hand staff is never blocked by this
            // check.
            if (hand == InteractionHand.OFF_HAND && (
                other.getItem() instanceof AoaDeeplandsGuns.Gun
                || other.getItem() instanceof AoaColourCannon.Cannon
                || other.getItem() instanceof BaronSniper
                || other.is(AoaLegacy.item("gardener")))) {
                return InteractionResult.FAIL;
            }
            // On the client nothing is spawned and SUCCESS is returned; only the server performs
            // the cast.
            if (level instanceof ServerLevel server) {
                if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.FAIL;
                var adapter = chargeCast;
                if (adapter == null) return InteractionResult.FAIL;
                ItemStack staff = serverPlayer.getItemInHand(hand);
                // The copy is taken before the adapter runs, so the cooldown still gets a stack of
                // this staff even if the adapter damages or empties the held one.
                ItemStack used = staff.copy();
                // The effect is one-shot: a second call in the same cast throws. spawned records
                // whether addFreshEntity accepted the entity.
                var effect = new BooleanSupplier() {
                    private boolean invoked;
                    private boolean spawned;

                    @Override
                    public boolean getAsBoolean() {
                        if (invoked) throw new IllegalStateException(
                            "Repeated Barathos staff effect in one cast");
                        invoked = true;
                        spawned = server.addFreshEntity(cast.create(serverPlayer, hand));
                        return spawned;
                    }
                };
                // Fails when the adapter refuses, approves without calling the effect, or the
                // world rejects the entity. In each case there is no sound, cooldown or stat.
                if (!adapter.tryCast(serverPlayer, hand, staff, effect) || !effect.spawned)
                    return InteractionResult.FAIL;
                server.playSound(null, player.getX(), player.getY(), player.getZ(), cast.sound(),
                    SoundSource.PLAYERS, 1.0f, 1.0f);
                player.getCooldowns().addCooldown(used, 12);
                player.awardStat(Stats.ITEM_USED.get(this));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.SUCCESS;
        }
    }
}
