/*
 * Tests on brewing-stand stacks: whether pouring one potion bottle onto another counts as an
 * effect brew, and whether a stack carries any lasting effect.
 */
package hu.belnevik.aoa.alchemy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

public final class AlchemyBrewingRules {
    private AlchemyBrewingRules() {
    }

    private static boolean bottle(ItemStack stack) {
        return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION);
    }

    public static boolean isEffectBrew(ItemStack base, ItemStack ingredient) {
        if (!bottle(base) || !bottle(ingredient)) {
            return false;
        }
        var source = base.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        var brew = ingredient.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        // The ingredient must carry effects and differ in item or contents, e.g. two equal
        // regeneration potions give false, while a splash one onto a drinkable one gives true.
        return brew.hasEffects() && (base.getItem() != ingredient.getItem() || !brew.equals(source));
    }

    public static boolean hasTimedEffect(ItemStack stack) {
        var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (var instance : contents.getAllEffects()) {
            // Instant and zero-duration effects are skipped, so instant healing alone yields
            // false; a stack without contents uses EMPTY and also yields false.
            if (!instance.getEffect().value().isInstantaneous() && instance.getDuration() > 0) {
                return true;
            }
        }
        return false;
    }
}
