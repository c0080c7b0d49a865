/*
 * Flags transmutation gems at the anvil and grindstone. The anvil listener yields true when a gem
 * is on the left with anything on the right; the grindstone listener yields true when both slots
 * are filled and either one holds a gem.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.GrindstoneEvent;

public final class NativeCatalystRules {
    private NativeCatalystRules() {}
    public static boolean gem(ItemStack stack) {return stack.getItem() instanceof NativeTransmutationGemItem;}
    public static void register() {
        AnvilUpdateEvent.BUS.addListener(event -> gem(event.getLeft()) && !event.getRight().isEmpty());
        GrindstoneEvent.OnPlaceItem.BUS.addListener(event -> !event.getTopItem().isEmpty() && !event.getBottomItem().isEmpty()
                && (gem(event.getTopItem()) || gem(event.getBottomItem())));
    }
}
