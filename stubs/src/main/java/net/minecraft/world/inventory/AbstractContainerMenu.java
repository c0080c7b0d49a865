// Stand-in for Minecraft's AbstractContainerMenu: numbered slots, the stack carried on the cursor
// and the slot clicks (pick up, place, swap, split, quick move, throw, hotbar swap) as the game
// applies them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    /** Ints kept in step with the client's copy of this menu. */
    protected final List<DataSlot> dataSlots = new ArrayList<>();

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** The client side receiving a synced int. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button in the menu's screen was clicked; true when the menu acted on it. */
    public boolean clickMenuButton(Player player, int id) { return false; }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    private final List<ContainerListener> listeners = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();

    /** Listeners are told of every slot and data value that changed since the last broadcast. */
    public void addSlotListener(ContainerListener listener) {
        listeners.add(listener);
        broadcastChanges();
    }

    public void removeSlotListener(ContainerListener listener) { listeners.remove(listener); }

    /**
     * Only the listeners hear of changes here; the game's menu also syncs the carried stack and
     * the remote slot copies to the client.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (i < lastSlots.size() && ItemStack.matches(lastSlots.get(i), now)) continue;
            if (i < lastSlots.size()) lastSlots.set(i, now.copy()); else lastSlots.add(now.copy());
            for (ContainerListener listener : listeners) listener.slotChanged(this, i, now);
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (i < lastData.size() && lastData.get(i) == now) continue;
            if (i < lastData.size()) lastData.set(i, now); else lastData.add(now);
            for (ContainerListener listener : listeners) listener.dataChanged(this, i, now);
        }
    }

    /** The client side receiving a slot's stack. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void setRemoteSlot(int slot, ItemStack stack) { remoteSlots.set(slot, stack.copy()); }

    public int getStateId() { return stateId; }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void slotsChanged(Container container) {}

    /**
     * Always puts the carried stack back in the inventory; the game drops it instead when the
     * player is dead or has disconnected.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                if (!slot.hasItem() || !slot.mayPickup(player)) return;
                ItemStack taken = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, taken);
                player.drop(taken, true);
            }
            case SWAP -> {
                // Hotbar buttons 0 to 8 only; the game also takes button 40 to swap with the
                // offhand, which this stub refuses.
                if (slotId < 0 || button < 0 || button > 8) return;
                Slot slot = slots.get(slotId);
                Inventory inventory = player.getInventory();
                ItemStack hotbar = inventory.getItem(button), held = slot.getItem();
                if (!held.isEmpty() && !slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) return;
                inventory.setItem(button, held);
                slot.set(hotbar);
                if (!held.isEmpty()) slot.onTake(player, held);
            }
            // CLONE, QUICK_CRAFT and PICKUP_ALL do nothing here, unlike the game, which handles
            // creative cloning, dragging a stack across slots and double-click gathering.
            default -> {}
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == -999) {
            if (carried.isEmpty()) return;
            player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.remove(amount);
                carried = taken;
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = Math.min(button == 0 ? carried.getCount() : 1,
                            slot.getMaxStackSize(carried) - inSlot.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        carried.shrink(amount);
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)
                    && carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                ItemStack taken = slot.remove(inSlot.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    /** Moves as much of the stack as fits into slots start..end-1: same items first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                    if (amount > 0) {
                        target.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Rejects a container smaller than the menu needs. */
    protected static void checkContainerSize(net.minecraft.world.Container container, int size) {
        if (container.getContainerSize() < size) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
    }

    /** Comparator output of a container: 0 when empty, else 1 plus 14 times how full its slots are on average. */
    public static int getRedstoneSignalFromContainer(net.minecraft.world.Container container) {
        if (container == null) return 0;
        float fullness = 0.0F;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) fullness += (float) stack.getCount() / Math.min(container.getMaxStackSize(), stack.getMaxStackSize());
        }
        fullness /= container.getContainerSize();
        return fullness <= 0.0F ? 0 : (int) Math.floor(fullness * 14.0F) + 1;
    }
    /**
     * Empty in this stub; the game sends every slot, the carried stack and the data values to the
     * client.
     */
    public void sendAllDataToRemote() {}

    /** Hands every stack of the container back to the player (dropped when it does not fit). */
    protected void clearContainer(Player player, net.minecraft.world.Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    /** Throws unless the data has at least the given number of values. */
    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    /** Keeps every value of the data in step with the screen. */
    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    /** The player's 27 inventory slots from (x, y) and the 9 hotbar slots 58 pixels below. */
    protected void addStandardInventorySlots(net.minecraft.world.entity.player.Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, x + col * 18, y + 58));
    }
}
