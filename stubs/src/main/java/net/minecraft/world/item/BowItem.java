// Stand-in for Minecraft's BowItem: drawn while used, fires on release with power from the draw time.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }
    @Override public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
    @Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }
    /** Starts drawing when the player has ammunition (or infinite materials). */
    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.hasInfiniteMaterials() && player.getProjectile(player.getItemInHand(hand)).isEmpty()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
    /** Fires an arrow from the player's ammunition (ArrowLooseEvent may change the draw or cancel); a draw under a tenth of full power fires nothing. */
    @Override public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return false;
        ItemStack ammo = player.getProjectile(stack);
        int charge = net.minecraftforge.event.ForgeEventFactory.onArrowLoose(stack, level, player, getUseDuration(stack, entity) - timeLeft, !ammo.isEmpty());
        float power = getPowerForTime(charge);
        if (charge < 0 || ammo.isEmpty() || power < 0.1F) return false;
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(server, player, ammo.copyWithCount(1), stack);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            arrow.setCritArrow(power == 1.0F);
            if (player.hasInfiniteMaterials()) arrow.pickup = net.minecraft.world.entity.projectile.arrow.AbstractArrow.Pickup.CREATIVE_ONLY;
            server.addFreshEntity(arrow);
            ammo.consume(1, player);
        }
        return true;
    }
    /** The bow's power for a draw of the given ticks, 0 to 1. */
    public static float getPowerForTime(int ticks) { float f = ticks / 20.0F; f = (f * f + f * 2.0F) / 3.0F; return Math.min(f, 1.0F); }
}
