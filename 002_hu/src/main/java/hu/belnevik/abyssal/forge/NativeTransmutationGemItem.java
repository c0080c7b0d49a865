/*
 * Defines a glinting gem item whose durability comes from the ritual rules, and which survives
 * crafting by coming back with one more point of damage each time.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class NativeTransmutationGemItem extends Item {
    public NativeTransmutationGemItem(Item.Properties properties) {
        super(properties.durability(NativeOriginalRituals.RULES.get("result_durability").getAsInt()).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    }

    @Override
    public ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        // Once damage reaches the maximum there is no remainder, so the gem is used up. With
        // durability 3, damage goes 0→1→2→3, and the next craft consumes it.
        if (stack.getDamageValue() >= stack.getMaxDamage()) return null;
        ItemStack remainder = stack.copyWithCount(1);
        remainder.setDamageValue(stack.getDamageValue() + 1);
        return ItemStackTemplate.fromNonEmptyStack(remainder);
    }
}
