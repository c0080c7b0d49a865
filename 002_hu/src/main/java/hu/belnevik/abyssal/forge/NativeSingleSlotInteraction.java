/*
 * Lets a player swap one item into or out of a single-slot container. A full container hands its
 * stack to the player's inventory, and an empty one takes one item from the held stack. Changes
 * happen only on the server, while the client reports the same result without touching anything.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NativeSingleSlotInteraction
{
    public static InteractionResult use(final Container storage, final Level level, final Player player, final ItemStack held)
    {
        if (!storage.isEmpty())
        {
            if (!level.isClientSide())
            {
                // A copy goes to the player so the stored stack is not handed over directly.
                final ItemStack copy = storage.getItem(0).copy();
                final Inventory inventory = player.getInventory();
                // Fails early when there is neither an empty slot nor a stack the item could merge
                // into.
                if (inventory.getFreeSlot() < 0 && inventory.getSlotWithRemainingSpace(copy) < 0)
                    return InteractionResult.FAIL;
                if (!inventory.add(copy))
                    return InteractionResult.FAIL;
                // The slot is cleared only after add succeeds, so a failed add leaves the item in
                // storage.
                storage.setItem(0, ItemStack.EMPTY);
            }
            return InteractionResult.SUCCESS;
        }
        // PASS lets other handling run when there is nothing to insert.
        if (held.isEmpty())
            return InteractionResult.PASS;
        if (!level.isClientSide())
        {
            // A held stack of 16 leaves 1 in the slot and 15 in the hand.
            storage.setItem(0, held.copyWithCount(1));
            held.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    private NativeSingleSlotInteraction()
    {
    }
}
