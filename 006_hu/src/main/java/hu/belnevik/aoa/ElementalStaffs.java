/*
 * Two staff items share one use path: FiniteStaffCharges handles hand blocking and charges, then
 * runs either a fireball launch or an area freeze. State lives in entity persistent data: a
 * fireball carries its burn time, and a frozen mob carries the game tick at which its freeze ends.
 * isStaffFireball, hitWithFireball and isFrozen are public so other code can query that state, and
 * isFrozen clears an expired mark as it reads it.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunterMagic;
import hu.belnevik.aoa.mixin.StaffEntityDataAccess;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Fire and Crystik staffs with finite charges. */
public final class ElementalStaffs {
    private static final String FIREBALL_TICKS = "aoa3:fire_staff_burn_ticks";

    private static boolean launchFireball(ServerLevel level, Player player) {
        Vec3 direction = player.getLookAngle();
        SmallFireball fireball = new SmallFireball(level, player, direction);
        // The fireball starts 0.35 blocks ahead of the eyes along the look vector and moves 0.8
        // blocks per tick in that direction.
        fireball.setPos(player.getEyePosition().add(direction.scale(.35D)));
        fireball.setDeltaMovement(direction.scale(.8D));
        // This burn-time tag is also what isStaffFireball checks to mark the projectile as a staff
        // fireball.
        fireball.getPersistentData().putInt(FIREBALL_TICKS, AoaConfig.FIRE_STAFF_BURN_TICKS.get());
        return level.addFreshEntity(fireball);
    }

    public static boolean isStaffFireball(SmallFireball projectile) {
        // Reads through the accessor, which may return null. Null data or a missing tag means an
        // ordinary fireball.
        CompoundTag data = ((StaffEntityDataAccess) projectile).aoa3$getExistingPersistentData();
        return data != null && data.contains(FIREBALL_TICKS);
    }

    public static void hitWithFireball(SmallFireball projectile, Entity target) {
        // Only a LivingEntity shooter counts, and fire is set only when the 5-point magic hit
        // lands. Burn time comes from the tag, clamped to 0–220, and a missing tag gives 0.
        if (projectile.level() instanceof ServerLevel level && projectile.getOwner() instanceof LivingEntity attacker
            && OriginalHunterMagic.hurt(level, projectile, attacker, target, 5f)) {
            target.igniteForTicks(Math.clamp(projectile.getPersistentData().getIntOr(FIREBALL_TICKS, 0), 0, 220));
        }
    }

    private static final String FROZEN_UNTIL = "aoa3:crystik_frozen_until";

    private static boolean freezeNearby(ServerLevel level, Player player) {
        int seconds = AoaConfig.CRYSTIK_FREEZE_SECONDS.get();
        // Seconds are multiplied as a long. For example, 5 seconds at game time 1000 gives an
        // until value of 1100.
        long until = level.getGameTime() + seconds * 20L;
        // The box inflated by 10 is only a prefilter: distanceToSqr ≤ 100 narrows it to a 10-block
        // sphere. Mobs that are already frozen, riding, ridden, magic-immune or out of sight are
        // skipped.
        List<Mob> targets = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(10D),
            mob -> mob instanceof Enemy && mob.isAlive() && mob.canFreeze()
                && !mob.isPassenger() && !mob.isVehicle()
                && !mob.typeHolder().is(OriginalHunterMagic.MAGIC_IMMUNE)
                && !isFrozen(mob) && mob.distanceToSqr(player) <= 100D && player.hasLineOfSight(mob));
        for (Mob mob : targets) {
            mob.getPersistentData().putLong(FROZEN_UNTIL, until);
            // Motion is zeroed only at this moment.
            mob.setDeltaMovement(Vec3.ZERO);
            level.sendParticles(ParticleTypes.SNOWFLAKE, mob.getX(), mob.getY(.5D), mob.getZ(), 18,
                .3D, .5D, .3D, .03D);
        }
        // Returns true only if at least one mob was frozen.
        return !targets.isEmpty();
    }

    public static boolean isFrozen(Mob mob) {
        // Client-side entities always report not frozen.
        if (!(mob.level() instanceof ServerLevel level)) return false;
        CompoundTag data = ((StaffEntityDataAccess) mob).aoa3$getExistingPersistentData();
        if (data == null || !data.contains(FROZEN_UNTIL)) return false;
        long remaining = data.getLongOr(FROZEN_UNTIL, 0L) - level.getGameTime();
        // An expired mark is removed as a side effect of the check.
        if (remaining <= 0L) data.remove(FROZEN_UNTIL);
        // Only 1–400 remaining ticks count as frozen. For example, a 30-second freeze sets 600
        // ticks, so it reads as not frozen until 400 remain, while the mark stays in place.
        return remaining > 0L && remaining <= 400L;
    }

    public static final class Staff extends Item {
        private final FiniteStaffCharges.Staff kind;

        private Staff(Properties properties, FiniteStaffCharges.Staff kind) {
            super(properties);
            this.kind = kind;
        }

        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // A blocked hand fails on both sides before any charge logic runs.
            if (FiniteStaffCharges.handBlocked(player, hand)) return InteractionResult.FAIL;
            if (level instanceof ServerLevel server) {
                // Only the server casts. The supplier picks the effect by kind, and its result
                // reports whether the effect happened.
                return FiniteStaffCharges.cast(server, player, player.getItemInHand(hand), kind,
                    AoaCrysteviaStaffs.CAST.get(), 12, () -> kind == FiniteStaffCharges.Staff.FIRE
                        ? launchFireball(server, player) : freezeNearby(server, player));
            }
            // The client reports success without casting.
            return InteractionResult.SUCCESS;
        }

        @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                              Consumer<Component> out, TooltipFlag flag) {
            // Each kind shows its own translated charges line before the current charge tooltip.
            out.accept(Component.translatable("aoa3.staff_charges." + kind.id));
            FiniteStaffCharges.appendTooltip(stack, kind, out);
        }
    }

    private ElementalStaffs() {}

    /** Registers the finite-charge Fire and Crystik staffs. */
    public static void register() {
        for (FiniteStaffCharges.Staff staff : new FiniteStaffCharges.Staff[]{
            FiniteStaffCharges.Staff.FIRE, FiniteStaffCharges.Staff.CRYSTIK}) {
            // Each staff is registered under its kind's id, limited to a stack of 1 and with
            // enchantability 8.
            AoaLootItems.item(staff.id, properties -> new Staff(properties.stacksTo(1).enchantable(8), staff));
        }
    }
}
