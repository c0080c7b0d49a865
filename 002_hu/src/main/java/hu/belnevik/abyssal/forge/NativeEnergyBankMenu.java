/*
 * Drives the bank screen: two bank slots, then the player's 27 inventory slots and 9 hotbar slots.
 * Four data slots sync the bank's energy and capacity to the client. Each 32-bit value is split
 * into two 16-bit halves on the server and joined again by bits on the client. The client builds
 * the menu with an empty two-slot container and blank data, which synced values then fill.
 * Shift-clicks move energy items into the bank, other items between inventory and hotbar, and bank
 * contents back to the player.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class NativeEnergyBankMenu extends AbstractContainerMenu {
    private final Container bank;
    private final ContainerData data;

    public NativeEnergyBankMenu(int id, Inventory player) {
        // Client constructor: a placeholder container and zeroed data, kept current by the
        // server's slot and data sync.
        this(id, player, new SimpleContainer(2), new SimpleContainerData(4));
    }

    public NativeEnergyBankMenu(int id, Inventory player, NativeEnergyBankEntity bank) {
        this(id, player, bank, new ContainerData() {
            // Indices 0-1 carry the low/high halves of the energy float bits, 2-3 those of the capacity.
            @Override public int get(int index) {
                int value = index < 2 ? Float.floatToIntBits(bank.getContainedEnergy()) : bank.getMaxEnergy();
                // The shift picks the half by index parity and the mask keeps 16 bits. For
                // example, capacity 10000 gives index 2 = 10000 and index 3 = 0.
                return value >>> ((index & 1) * 16) & 0xffff;
            }
            // Writes are ignored because the values come from the entity itself.
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return 4; }
        });
    }

    private NativeEnergyBankMenu(int id, Inventory player, Container bank, ContainerData data) {
        super((MenuType) NativeAbyssalPort.BANK_MENU.get(), id);
        // Both constructors must supply exactly two item slots and four data values, or the checks
        // fail here.
        checkContainerSize(bank, 2);
        checkContainerDataCount(data, 4);
        this.bank = bank;
        this.data = data;
        for (int i = 0; i < 2; i++)
            addSlot(new Slot(bank, i, i == 0 ? 44 : 116, 38) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return stack.getItem() instanceof IEnergyContainerItem;
                }
            });
        // Menu indices 2 to 28 are the main inventory (player slots 9 to 35), and indices 29 to 37
        // are the hotbar.
        for (int y = 0; y < 3; ++y)
            for (int x = 0; x < 9; ++x)
                addSlot(new Slot(player, 9 + y * 9 + x, 8 + x * 18, 84 + y * 18));
        for (int x = 0; x < 9; ++x)
            addSlot(new Slot(player, x, 8 + x * 18, 142));
        addDataSlots(data);
    }

    private int bits(int index) {
        // Index is the low half and index + 1 the high half, so bits(2) rebuilds the capacity
        // exactly as get split it.
        return data.get(index) & 0xffff | (data.get(index + 1) & 0xffff) << 16;
    }

    public float energy() {
        // Reinterprets the rebuilt bits as a float. For example, halves 0 and 0x3F80 give the bits
        // 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat(bits(0));
    }

    public int capacity() {
        return bits(2);
    }

    @Override public boolean stillValid(Player player) {
        return bank.stillValid(player);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size())
            return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Routing rule: bank slots go to the player area, filled from the hotbar end first; energy
        // items go into the bank; other items go from inventory to hotbar or from hotbar to
        // inventory.
        if (index < 2) {
            if (!moveItemStackTo(stack, 2, 38, true))
                return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof IEnergyContainerItem) {
            if (!moveItemStackTo(stack, 0, 2, false))
                return ItemStack.EMPTY;
        } else if (index < 29) {
            if (!moveItemStackTo(stack, 29, 38, false))
                return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 2, 29, false))
            return ItemStack.EMPTY;
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        // If the count did not change, nothing moved, so EMPTY is returned to report that the
        // shift-click moved nothing.
        if (stack.getCount() == original.getCount())
            return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
