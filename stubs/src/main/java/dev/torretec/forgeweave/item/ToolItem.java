// Stand-in for the forgeweave tool mod's ToolItem: a modular tool with wear, breakage, enchantment rules and the hits it hands to its modifiers.
package dev.torretec.forgeweave.item;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.api.combat.CombatProviders;
import dev.torretec.forgeweave.api.combat.CombatSeam;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class ToolItem extends Item {
    public ToolItem(Properties properties) {
        super(properties);
    }

    public static boolean isBroken(ItemStack stack) {
        return stack.getOrDefault(ForgeweaveDataComponents.BROKEN.get(), false);
    }

    /** The wear that gets through: each point is ignored with the modifiers' negation chance. */
    public static int damageKeepingItem(ItemStack stack, int amount, LivingEntity user) {
        float chance = ForgeweaveModifiers.durabilityNegationChance(stack);
        int wear = 0;
        for (int i = 0; i < amount; i++) if (user.getRandom().nextFloat() >= chance) wear++;
        return wear;
    }

    /** A melee hit that landed: the modifiers' combat seams hear of it, then the tool wears, breaking instead of vanishing. */
    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (isBroken(stack)) return;
        if (attacker.level() instanceof ServerLevel level) {
            CombatHit hit = new CombatHit(level, stack, attacker, target, target.getLastDamageSource());
            for (CombatSeam seam : CombatProviders.seams(stack)) seam.onHit(hit, target.getLastHurt());
        }
        if (!stack.isDamageableItem() || attacker instanceof Player player && player.hasInfiniteMaterials()) return;
        stack.setDamageValue(stack.getDamageValue() + damageKeepingItem(stack, 1, attacker));
        if (stack.getDamageValue() >= stack.getMaxDamage()) stack.set(ForgeweaveDataComponents.BROKEN.get(), true);
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(stack);
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isPrimaryItem(stack);
    }
}
