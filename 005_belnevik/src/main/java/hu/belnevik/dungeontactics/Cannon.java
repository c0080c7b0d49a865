/*
 * Implements two charged, bow-style weapons in one class, chosen by the coin flag. use starts the
 * hold after checking ammo, and both releaseUsing and finishUsingItem pass the hold time to fire,
 * which acts only on the server. In coin mode fire finds gold in the inventory, spends it and
 * launches GoldNuggetProjectile pellets with a light recoil. Otherwise it burns and blinds nearby
 * living entities and throws the player backward. Both modes then send the player's new velocity,
 * play a sound and, outside creative mode, start a cooldown.
 */
package hu.belnevik.dungeontactics;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class Cannon extends Item {
    /**
     * True for the gold-shooting variant; false for the backfire variant, which needs no ammo.
     */
    private final boolean coin;

    Cannon(Properties properties, boolean coin) {
        super(properties);
        this.coin = coin;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return LegacyWeaponRules.CANNON_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return false;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The backfire variant always counts as loaded, and a Forge listener may still override
        // the outcome through the nock event.
        boolean hasAmmo = !coin || !ammo(player).isEmpty();
        var event = ForgeEventFactory.onArrowNock(player.getItemInHand(hand), level, player, hand, hasAmmo);
        if (event != null) return event;
        if (!hasAmmo && !player.getAbilities().instabuild) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        fire(stack, level, entity, timeLeft);
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Reached when the full use time runs out, so passing 0 as time left makes the hold length
        // equal CANNON_USE_TICKS.
        fire(stack, level, entity, 0);
        return stack;
    }

    /**
     * Checks the offhand, then the main hand, then every inventory slot, and returns the first
     * stack isAmmo accepts; fire shrinks that stack directly, so the gold leaves the inventory.
     */
    private ItemStack ammo(Player player) {
        if (isAmmo(player.getOffhandItem())) return player.getOffhandItem();
        if (isAmmo(player.getMainHandItem())) return player.getMainHandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (isAmmo(item)) return item;
        }
        return ItemStack.EMPTY;
    }

    private boolean isAmmo(ItemStack stack) {
        // A nugget stack counts only with at least three nuggets, while a single ingot or block is
        // enough.
        return !stack.isEmpty() && ((stack.is(Items.GOLD_NUGGET) && stack.getCount() >= 3)
                || stack.is(Items.GOLD_INGOT)
                || stack.is(Items.GOLD_BLOCK));
    }

    private void fire(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!(livingEntity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) return;
        ItemStack ammo = coin ? ammo(player) : ItemStack.EMPTY;
        // The hold length passed on is use duration minus time left, so a release with 25 ticks
        // left gives 15; a listener can change it or cancel with a negative value.
        int charge = ForgeEventFactory.onArrowLoose(
                stack,
                level,
                player,
                getUseDuration(stack, livingEntity) - timeLeft,
                !coin || !ammo.isEmpty() || player.getAbilities().instabuild
        );
        if (charge < 0 || (coin && ammo.isEmpty() && !player.getAbilities().instabuild)) return;
        if (coin) {
            if (ammo.isEmpty()) ammo = new ItemStack(Items.GOLD_NUGGET);
            boolean creative = player.getAbilities().instabuild;
            // A stack of 10 nuggets gives 10 pellets and is emptied, an ingot or block gives 9 and
            // loses one item, and creative always gives 64.
            int pellets = LegacyWeaponRules.coinPellets(creative, ammo.is(Items.GOLD_NUGGET), ammo.getCount());
            if (!creative) {
                // Checked before shrinking, since an emptied stack no longer reports its item
                boolean block = ammo.is(Items.GOLD_BLOCK);
                ammo.shrink(ammo.is(Items.GOLD_NUGGET) ? ammo.getCount() : 1);
                if (block) {
                    // Spending a block gives back 8 ingots, which are dropped at the player if the
                    // inventory has no room.
                    ItemStack ingots = new ItemStack(Items.GOLD_INGOT, 8);
                    if (!player.getInventory().add(ingots)) player.drop(ingots, false, Prediction.SERVER_ONLY);
                }
            }
            // The gold is already spent here; with the coinCharge formula only a hold of zero
            // ticks falls below 0.1 and ends without pellets or durability loss.
            if (LegacyWeaponRules.coinCharge(charge) < 0.1D) return;
            stack.hurtAndBreak(1, player, player.getUsedItemHand());
            for (int i = 0; i < pellets; i++) {
                GoldNuggetProjectile projectile = new GoldNuggetProjectile(level, player);
                // Spread grows with pellet count through integer division: 9 pellets give
                // inaccuracy 3, 64 give 21, and 1 or 2 give 0.
                projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0F, 0.6F, pellets / 3);
                level.addFreshEntity(projectile);
            }
            Vec3 look = player.getLookAngle();
            player.setDeltaMovement(-look.x * 0.1D, player.getDeltaMovement().y, -look.z * 0.1D);
        } else {
            if (!player.getAbilities().instabuild) stack.hurtAndBreak(1, player, player.getUsedItemHand());
            // The box reaches 4 blocks sideways and 2 up and down; the squared-distance test below
            // cuts it to a radius of 4 around the player.
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4.0D, 2.0D, 4.0D))) {
                if (!victim.fireImmune() && victim != player) {
                    double distance = player.distanceToSqr(victim);
                    if (distance >= 16.0D) continue;
                    int effect = LegacyWeaponRules.backfireEffectStrength(distance);
                    victim.igniteForSeconds(effect * 2);
                    victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, effect * 10, 0));
                    // A 1-in-50 roll replaces the strength bonus of 3 or 4 with 100, so damage is
                    // normally 8 to 13 and rarely 105 to 109.
                    int oneShotBonus = level.getRandom().nextInt(50) == 0 ? 100 : effect;
                    victim.hurtServer(serverLevel, level.damageSources().inFire(), 5 + oneShotBonus + level.getRandom().nextInt(5));
                }
            }
            double[] motion = LegacyWeaponRules.backfire(player.getYRot(), player.getXRot());
            player.setDeltaMovement(motion[0], motion[1], motion[2]);
            level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4F, (1F + (level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.2F) * 0.7F);
        }
        // A velocity set on the server has to be sent to the player's own client before the push
        // moves them.
        if (player instanceof ServerPlayer movedPlayer) {
            movedPlayer.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 1F, 1F / (level.getRandom().nextFloat() * 0.4F + 1.2F));
        if (!player.getAbilities().instabuild) {
            player.getCooldowns().addCooldown(stack, coin ? 8 : 15);
        }
    }

}
