// Stand-in for Minecraft's Inventory: a player's 36 item slots (9 of them the hotbar, one selected)
// followed by the armour and offhand slots (36-40), which live in the player's equipment.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Iterable<ItemStack>, Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>();
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    /** Merges the stack into matching stacks, then empty slots; true when all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && slot.isStackable() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    @Override public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return player == this.player; }

    @Override public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /** Puts the stack back into the inventory; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    @Override public Iterator<ItemStack> iterator() {
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) all.add(getItem(i));
        return all.iterator();
    }

    /** The first empty main-inventory slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (getItem(i).isEmpty()) return i;
        return -1;
    }

    /** How many of the item the player carries, equipment included. */
    public int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) count += getItem(i).getCount();
        return count;
    }
    /** The 36 main slots (not armour or off-hand). */
    public List<ItemStack> getNonEquipmentItems() { return items; }

    /** Throws every stack (main slots and equipment) out of the player. */
    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            setItem(i, ItemStack.EMPTY);
            player.drop(stack, true);
        }
    }

    /** Takes over every slot's stack from another inventory. */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** The first slot holding the same item and components with room for more, or -1. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack present = items.get(i);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < present.getMaxStackSize()) return i;
        }
        return -1;
    }

    /** The first slot holding the same item and components, or -1. */
    /** A stack the recipe book may take for crafting: undamaged, unenchanted and unnamed. */
    public static boolean isUsableForCrafting(ItemStack stack) {
        return !stack.isDamaged() && !stack.isEnchanted() && !stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
    }

    /** The first main-inventory slot holding a usable stack of the item (the ingredient form given), or -1. */
    public int findSlotMatchingCraftingIngredient(net.minecraft.core.Holder<net.minecraft.world.item.Item> item, ItemStack ingredient) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty() && stack.is(item) && isUsableForCrafting(stack)
                    && (ingredient.isEmpty() || ItemStack.isSameItemSameComponents(ingredient, stack))) return i;
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(items.get(i), stack)) return i;
        return -1;
    }
}
