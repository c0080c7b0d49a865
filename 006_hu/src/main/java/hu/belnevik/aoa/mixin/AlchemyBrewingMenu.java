/*
 * Wraps every container click so brewing stands learn who changed their reagent. When the menu is
 * a BrewingStandMenu, the clicker is a ServerPlayer and slot 3's container is a
 * BrewingClaim.Stand, the reagent is snapshotted, the click runs, and the stand receives the
 * player plus before and after stacks. Every other click passes straight through.
 */
package hu.belnevik.aoa.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.aoa.alchemy.BrewingClaim;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

/** Reports a player's changes to the brewing stand's reagent slot to the stand. */
@Mixin(value = AbstractContainerMenu.class, remap = false)
public abstract class AlchemyBrewingMenu {
    @WrapMethod(method = "clicked")
    private void aoa$manualDeposit(int slotId, int button, ContainerInput input, Player player,
            Operation<Void> original) {
        if ((Object) this instanceof BrewingStandMenu menu && player instanceof ServerPlayer viewer
                && menu.getSlot(3).container instanceof BrewingClaim.Stand stand) {
            Slot reagent = menu.getSlot(3);
            // The copy is needed because the click may change the slot's stack in place, which
            // would make before and after look equal.
            ItemStack before = reagent.getItem().copy();
            original.call(slotId, button, input, player);
            // Called after every click on the menu, including clicks on other slots; the stand
            // ignores calls where the reagent did not change.
            stand.aoa$reagentChanged(viewer, before, reagent.getItem());
            return;
        }
        original.call(slotId, button, input, player);
    }
}
