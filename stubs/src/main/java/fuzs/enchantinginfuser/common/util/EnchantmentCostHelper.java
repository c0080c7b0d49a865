// Stand-in for the enchantinginfuser cost helper: the cost of a pool of enchantments.
package fuzs.enchantinginfuser.common.util;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentCostHelper {
    /** One point per maximum level of every enchantment not named in the incompatible list. */
    public static int getScalingEnchantmentCosts(Collection<Holder<Enchantment>> enchantments, Collection<String> incompatible) {
        int cost = 0;
        for (Holder<Enchantment> enchantment : enchantments) {
            if (!incompatible.contains(enchantment.getRegisteredName())) cost += enchantment.value().getMaxLevel();
        }
        return cost;
    }

    private EnchantmentCostHelper() {}
}
