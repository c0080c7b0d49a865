// Stand-in for the enchantinginfuser menu: an item slot, the offered enchantments and the chosen levels.
package fuzs.enchantinginfuser.common.world.inventory;

import fuzs.enchantinginfuser.common.util.EnchantmentCostHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class InfuserMenu extends AbstractContainerMenu {
    private final SimpleContainer item = new SimpleContainer(1);
    private final List<Holder<Enchantment>> offered = new ArrayList<>();
    private ItemEnchantments levels = ItemEnchantments.EMPTY;

    public InfuserMenu(int id, Inventory inventory) {
        // The menu type passed here is null, so AbstractContainerMenu.getType() throws
        // UnsupportedOperationException for this stub, unlike the real infuser menu, which is
        // constructed with its registered menu type.
        super(null, id);
        addSlot(new Slot(item, 0, 0, 0));
    }

    public ItemStack getEnchantableStack() { return item.getItem(0); }
    public Collection<Holder<Enchantment>> getAllEnchantments() { return offered; }
    public ItemEnchantments getItemEnchantments() { return levels; }

    /** Changes the chosen level of one enchantment and returns the new level. */
    public int clickEnchantmentLevelButton(Holder<Enchantment> enchantment, IntUnaryOperator change) {
        int level = Math.max(0, change.applyAsInt(levels.getLevel(enchantment)));
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(levels);
        mutable.set(enchantment, level);
        levels = mutable.toImmutable();
        return level;
    }

    /** True when some chosen level is above what the item already has. */
    public boolean canEnchant(Player player) {
        ItemEnchantments existing = EnchantmentHelper.getEnchantmentsForCrafting(getEnchantableStack());
        for (Holder<Enchantment> enchantment : levels.keySet()) {
            if (levels.getLevel(enchantment) > existing.getLevel(enchantment)) return true;
        }
        return false;
    }

    public int getScaledEnchantmentCosts() {
        return EnchantmentCostHelper.getScalingEnchantmentCosts(offered, List.of());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
