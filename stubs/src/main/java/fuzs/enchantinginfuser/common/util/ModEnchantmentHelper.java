// Stand-in for the enchantinginfuser enchantment helper: the enchantments the infuser offers for an item.
package fuzs.enchantinginfuser.common.util;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ModEnchantmentHelper {
    /** Enchantments in the tag that support the item. */
    public static Collection<Holder<Enchantment>> getEnchantmentsForItem(RegistryAccess registries, ItemStack stack,
                                                                        TagKey<Enchantment> config, boolean ignoreTreasure) {
        return registries.lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .<Holder<Enchantment>>map(holder -> holder)
                .filter(holder -> holder.is(config) && holder.value().isSupportedItem(stack)).toList();
    }

    private ModEnchantmentHelper() {}
}
