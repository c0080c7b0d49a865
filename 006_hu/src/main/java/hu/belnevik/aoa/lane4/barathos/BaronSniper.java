/*
 * Registers and implements a sniper rifle item and its slug projectile. register must run before
 * the item is used, because it fills the SLUG and shotSound statics that use and the slug's firing
 * constructor read. On the server, a right-click spends metal slugs, spawns a Slug whose spread
 * depends on whether the player is scoped, sends recoil to the player, starts a cooldown and wears
 * durability. The slug then computes its own impact damage from the hardcore setting, its age and
 * the shooter's enchantments.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;
import hu.belnevik.aoa.AoaWire;
import hu.belnevik.aoa.hunter.OriginalHunters;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

/** Sniper rifle firing metal slugs; accurate only while scoped. */
final class BaronSniper extends Item {
    /**
     * Used both as the cooldown length and as the final argument of the recoil call.
     */
    private static final int DELAY = 88;
    /**
     * Null until register runs.
     */
    static RegistryObject<EntityType<Slug>> SLUG;
    private static RegistryObject<SoundEvent> shotSound;

    private BaronSniper(Properties properties) { super(properties); }

    static void register() {
        SLUG = BarathosBosses.actor("baron_sniper_slug",
            EntityType.Builder.of(Slug::new, MobCategory.MISC).sized(.25f, .25f));
        shotSound = AoaSounds.original("item.gun.sniper.fire");
        // The rifle gets 240 durability and enchantability 8, and is repaired with magic repair
        // dust.
        AoaLootItems.item("baron_ssr", properties -> new BaronSniper(properties.durability(240)
            .enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))));
    }

    /** Scoped while crouching on the ground. */
    static boolean scoped(Player player) { return player.isShiftKeyDown() && player.onGround(); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Rejected on both sides for the off hand or before the attack charge is full.
        if (hand != InteractionHand.MAIN_HAND || player.getAttackStrengthScale(0) < 1f)
            return InteractionResult.FAIL;
        // The client reports success without spending ammo; the server does all the work.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        // The copy keeps the cooldown keyed to the rifle even if hurtAndBreak below empties the
        // original stack.
        ItemStack cooldownItem = stack.copy();
        int greed = AoaDeeplandsGuns.enchant(level, stack, "greed");
        // Each shot costs 1 plus the greed level, so greed 2 spends 3 slugs. On failure the open
        // container is resent to the client.
        if (!AoaDeeplandsGuns.consumeAmmo(player, AoaLegacy.item("metal_slug"), 1 + greed)) {
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection != null)
                serverPlayer.containerMenu.sendAllDataToRemote();
            return InteractionResult.FAIL;
        }
        boolean scope = scoped(player);
        serverLevel.addFreshEntity(new Slug(serverLevel, player, scope));
        // Scoped recoil is 20, reduced by 15% per control level, so control 2 gives 20 × 0.7 = 14.
        // Unscoped recoil is a flat 40 that ignores control.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection != null) AoaWire.recoil(serverPlayer,
            scope ? 20 * (1 - .15f * AoaDeeplandsGuns.enchant(level, stack, "control")) : 40f, DELAY);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
            shotSound.get(), SoundSource.PLAYERS, 1f, 1f);
        player.awardStat(Stats.ITEM_USED.get(this));
        player.getCooldowns().addCooldown(cooldownItem, DELAY);
        stack.hurtAndBreak(1, player, hand);
        return InteractionResult.SUCCESS;
    }

    /** Slug fired by the sniper; half damage on its first tick. */
    static final class Slug extends AoaDeeplandsGuns.Bullet {
        Slug(EntityType<? extends Slug> type, Level level) { super(type, level); }

        /**
         * The slug spawns at the shooter's X and Z, 0.2 below eye height, with speed 20 and
         * inaccuracy 0 when scoped or 50 when not.
         */
        Slug(Level level, LivingEntity caster, boolean scoped) {
            super(SLUG.get(), level, caster, InteractionHand.MAIN_HAND, false, 0);
            Vec3 look = caster.getLookAngle();
            setPos(caster.getX(), caster.getEyeY() - .2, caster.getZ());
            shoot(look.x, look.y, look.z, 20f, scoped ? 0f : 50f);
        }

        @Override
        public float impactDamage(Entity target, LivingEntity owner) {
            // Base damage is 35, or 43.75 on hardcore. It is halved while tickCount is at most 1
            // and raised 10% per shell level on the owner's current main-hand item. With shell 3
            // and a first-tick hit, damage is 35 × 0.5 × 1.3 = 22.75.
            float base = OriginalHunters.HARDCORE.get() ? 43.75f : 35f;
            float ramp = tickCount <= 1 ? .5f : 1f;
            return base * ramp * (1 + .1f * AoaDeeplandsGuns.enchant(level(),
                owner.getMainHandItem(), "shell"));
        }
    }
}
