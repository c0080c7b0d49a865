/*
 * Fires one LegacyProjectile per use after taking ammunition from the player's hands and
 * inventory. use checks the gripping hand, attack charge and blocking, then wraps each slot so
 * LegacyAmmoRules.consume can test and shrink it. After that it spawns the projectile, applies the
 * cooldown, seed-dart wear and recoil, and plays the firing sound.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;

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

/** AoA ranged weapon: consumes ammunition from the inventory and fires a LegacyProjectile. */
public final class LegacyWeapon extends Item {
    private final LegacyRules.Shot shot;
    LegacyWeapon(Properties properties, LegacyRules.Shot shot) { super(properties); this.shot = shot; }
    public LegacyRules.Shot shot() { return shot; }
    @Override public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }

    private boolean isAmmo(ItemStack stack) {
        // Seed darts take any of the four vanilla seeds; thrown weapons are their own ammunition
        // and must match this item with identical components.
        return shot == LegacyRules.Shot.SEED_DART ? stack.is(Items.WHEAT_SEEDS) || stack.is(Items.MELON_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS) || stack.is(Items.BEETROOT_SEEDS)
                : ItemStack.isSameItemSameComponents(stack, new ItemStack(this));
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The brace enchantment makes the off hand the only allowed hand; using the other hand
        // fails, and so does an attack charge below full.
        InteractionHand gripping = AoaEnchantments.level(level, stack, "brace") > 0
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (hand != gripping || player.getAttackStrengthScale(0) < 1) return InteractionResult.FAIL;
        if (player.isUsingItem() && player.isBlocking()) return InteractionResult.PASS;
        // The client reports success without spending ammunition or spawning anything; the server
        // does the real work.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        var inventory = new ArrayList<LegacyAmmoRules.Stack>();
        var slots = new ArrayList<ItemStack>();
        slots.add(player.getMainHandItem());
        slots.add(player.getOffhandItem());
        for (int i = 0; i < 40; i++) slots.add(player.getInventory().getItem(i));
        // Each adapter reads the live stack, so shrinking it changes the player's inventory
        // directly.
        for (ItemStack slot : slots) inventory.add(new LegacyAmmoRules.Stack() {
            public boolean matches() { return !slot.isEmpty() && LegacyWeapon.this.isAmmo(slot); }
            public int count() { return slot.getCount(); }
            public void shrink(int amount) { slot.shrink(amount); }
        });
        // Requests 1 + greed level items and passes the creative flag and the seed-dart flag; if
        // consume reports failure, nothing is fired.
        if (!LegacyAmmoRules.consume(inventory, 1 + AoaEnchantments.level(level, stack, "greed"),
                player.getAbilities().instabuild, shot == LegacyRules.Shot.SEED_DART)) return InteractionResult.PASS;
        server.addFreshEntity(new LegacyProjectile(server, player, shot, hand));
        player.awardStat(Stats.ITEM_USED.get(this));
        player.getCooldowns().addCooldown(new ItemStack(this), shot.cooldown);
        if (shot == LegacyRules.Shot.SEED_DART) {
            stack.hurtAndBreak(1, player, hand);
            if (player instanceof ServerPlayer serverPlayer) {
                float twoHand = hand == InteractionHand.OFF_HAND ? 2.5f : 1;
                // Recoil drops 15% per control level and is 2.5 times larger from the off hand;
                // control 2 from the off hand gives 2 * 0.7 * 2.5 = 3.5.
                AoaWire.recoil(serverPlayer, 2f * (1 - AoaEnchantments.level(level, stack, "control") * 0.15f) * twoHand, shot.cooldown);
            }
        }
        // A null player plays the sound to everyone nearby, including the shooter.
        server.playSound(null, player.blockPosition(), shot == LegacyRules.Shot.SEED_DART
                ? AoaSounds.BLOWPIPE.get() : SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1, 1);
        return InteractionResult.SUCCESS;
    }
}
