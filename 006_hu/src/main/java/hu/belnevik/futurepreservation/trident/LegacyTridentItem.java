/*
 * The legacy trident: a single, unbreakable item with the original melee values (+5 attack
 * damage, -2.4 attack speed in the main hand) that is used like a bow. Using it starts a 72000-tick
 * use with the bow animation; releasing throws a LegacyTridentProjectile straight along the look
 * vector at speed 2, without gravity, spread or critical hit. A survival player needs a trident in
 * the inventory and uses up the first one found; Infinity lifts that requirement and uses the
 * released stack itself, and a creative player keeps everything. Thrown tridents can only be picked
 * up in creative: the projectile hands its trident back as an item on its own.
 */
package hu.belnevik.futurepreservation.trident;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public final class LegacyTridentItem extends Item {
    public LegacyTridentItem(Item.Properties properties) {
        super(properties.stacksTo(1).attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"),
                        5.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Identifier.withDefaultNamespace("base_attack_speed"),
                        -2.4D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build()));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel server)) {
            return false;
        }
        boolean creative = player.getAbilities().instabuild;
        boolean infinity = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.INFINITY)
                .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, stack) > 0).orElse(false);
        ItemStack ammo = ItemStack.EMPTY;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && ammo.isEmpty(); slot++) {
            ItemStack candidate = player.getInventory().getItem(slot);
            if (slot < Inventory.INVENTORY_SIZE && candidate.is(this)) ammo = candidate;
        }
        if (ammo.isEmpty()) {
            if (!creative && !infinity) return false;
            ammo = stack;
        }
        LegacyTridentProjectile projectile = new LegacyTridentProjectile(FutureTridentNative.PROJECTILE.get(), server);
        projectile.setOwner(player);
        projectile.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.0F, 0.0F);
        projectile.setNoGravity(true);
        projectile.setCritArrow(false);
        projectile.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        if (!creative) ammo.shrink(1);
        return server.addFreshEntity(projectile);
    }
}
