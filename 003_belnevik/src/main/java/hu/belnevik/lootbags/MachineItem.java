/*
 * Provides the block item for the machines. Its tooltip always shows a machine line and a
 * development line, adds the opener line for the opener, and shows stored credit whenever
 * StackOps.credit reports more than zero.
 */
package hu.belnevik.lootbags;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

final class MachineItem extends BlockItem {
    MachineItem(Block block, Properties properties) { super(block, properties); }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("lootbags.machine"));
        if (((MachineBlock) getBlock()).kind == MachineBlock.Kind.OPENER) lines.accept(Component.translatable("lootbags.opener"));
        long credit = StackOps.credit(stack);
        // Credit uses the storage text for a storage machine and the recycler text for any other
        // kind, the opener included, and is always paired with the common bag name.
        if (credit > 0) lines.accept(Component.translatable(
            ((MachineBlock) getBlock()).kind == MachineBlock.Kind.STORAGE ? "lootbags.storage" : "lootbags.recycler",
            credit, Component.translatable("item.lootbags.common")));
        lines.accept(Component.translatable("lootbags.development"));
    }
}
