// Stand-in for the forgeweave tool mod's casting table/basin: a cast in the input slot, a fluid tank and an output.
package dev.torretec.forgeweave.block;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

public class CastingBlockEntity {
    private ItemStack input = ItemStack.EMPTY, output = ItemStack.EMPTY;
    private FluidStack fluid = FluidStack.EMPTY;

    /** The casting tank. */
    public final class Tank {
        public int getFluidAmount() { return fluid.getAmount(); }

        public boolean isEmpty() { return fluid.isEmpty(); }
    }

    /** The player puts the held item in as the cast, or takes the output. */
    public boolean interact(Player player, InteractionHand hand) {
        if (!output.isEmpty()) {
            player.getInventory().add(output);
            output = ItemStack.EMPTY;
            return true;
        }
        ItemStack held = player.getItemInHand(hand);
        if (!input.isEmpty() || held.isEmpty()) return false;
        input = held.split(1);
        return true;
    }

    public Tank tank() { return new Tank(); }

    public ItemStack input() { return input; }

    public ItemStack output() { return output; }
}
