/*
 * An item that fires a LegacyProjectile of a fixed Shot kind. use first checks the hand, attack
 * recharge and blocking. On the server it then wraps both hands and inventory slots 0 to 39 as
 * LegacyAmmoRules.Stack views, and LegacyAmmoRules.consume draws the ammo from them. Only after
 * ammo is taken does it spawn the projectile, record the stat, start the cooldown and play a
 * sound. Seed darts use crop seeds as ammo, lose durability and apply recoil; other shots use
 * copies of the weapon item itself.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class LegacyWeapon extends Item {
    /**
     * Fixed at construction; it picks the ammo rule, the cooldown, the sound and whether
     * durability loss and recoil apply.
     */
    private final LegacyRules.Shot shot;

    LegacyWeapon(Item.Properties properties, LegacyRules.Shot shot) {
        super(properties);
        this.shot = shot;
    }

    public LegacyRules.Shot shot() {
        return shot;
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        // Accepts every book without looking at its contents.
        return true;
    }

    private boolean isAmmo(ItemStack stack) {
        // Non-dart shots use the weapon itself as ammo: a stack matches only if it has the same
        // item and components as a fresh default stack of this item.
        if (shot != LegacyRules.Shot.SEED_DART) {
            return ItemStack.isSameItemSameComponents(stack, new ItemStack(this));
        }
        return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.MELON_SEEDS) || stack.is(Items.PUMPKIN_SEEDS) || stack.is(Items.BEETROOT_SEEDS);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A positive brace level moves the firing hand to the off hand; otherwise only the main
        // hand fires.
        InteractionHand nativeHand = AoaEnchantments.level(level, stack, "brace") > 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // It also fails while the attack strength scale is below 1, which ties firing to the
        // attack recharge.
        if (hand != nativeHand || player.getAttackStrengthScale(0) < 1) {
            return InteractionResult.FAIL;
        }
        if (player.isUsingItem() && player.isBlocking()) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            // The client reports success without taking ammo; every effect happens on the server.
            return InteractionResult.SUCCESS;
        }

        List<LegacyAmmoRules.Stack> ammoStacks = new ArrayList<>();
        List<ItemStack> inventoryStacks = new ArrayList<>();
        // The held items are listed before the inventory slots, and that is the order the views
        // reach consume.
        inventoryStacks.add(player.getMainHandItem());
        inventoryStacks.add(player.getOffhandItem());
        for (int index = 0; index < 40; index++) {
            inventoryStacks.add(player.getInventory().getItem(index));
        }
        for (ItemStack candidate : inventoryStacks) {
            // Each view wraps the live inventory stack, so shrink changes the player's real items
            // and matches is checked again at call time.
            ammoStacks.add(new LegacyAmmoRules.Stack() {
                @Override
                public boolean matches() {
                    return !candidate.isEmpty() && isAmmo(candidate);
                }

                @Override
                public int count() {
                    return candidate.getCount();
                }

                @Override
                public void shrink(int amount) {
                    candidate.shrink(amount);
                }
            });
        }
        // Each greed level adds one ammo per shot; for example, greed 2 needs 3.
        int needed = 1 + AoaEnchantments.level(level, stack, "greed");
        // If consume reports failure, nothing is spawned and the use passes.
        if (!LegacyAmmoRules.consume(ammoStacks, needed, player.getAbilities().instabuild, shot == LegacyRules.Shot.SEED_DART)) {
            return InteractionResult.PASS;
        }

        serverLevel.addFreshEntity(new LegacyProjectile(serverLevel, player, shot, hand));
        player.awardStat(Stats.ITEM_USED.get(this));
        // The cooldown is keyed by a fresh stack of this item and lasts shot.cooldown.
        player.getCooldowns().addCooldown(new ItemStack(this), shot.cooldown);
        if (shot == LegacyRules.Shot.SEED_DART) {
            stack.hurtAndBreak(1, player, hand);
        }
        if (shot == LegacyRules.Shot.SEED_DART && player instanceof ServerPlayer serverPlayer) {
            // The base recoil of 2 drops 15% per control level and is multiplied by 2.5 in the off
            // hand; for example, control 2 in the off hand gives 2 × 0.7 × 2.5 = 3.5.
            AoaWire.recoil(serverPlayer, 2 * (1 - AoaEnchantments.level(level, stack, "control") * 0.15F)
                * (hand == InteractionHand.OFF_HAND ? 2.5F : 1), shot.cooldown);
        }
        serverLevel.playSound(null, player.blockPosition(),
            shot == LegacyRules.Shot.SEED_DART ? AoaSounds.BLOWPIPE.get() : SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1, 1);
        return InteractionResult.SUCCESS;
    }
}
