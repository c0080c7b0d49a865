/*
 * One container menu class serves four screens: a bag held in hand and the opener, recycler and
 * storage machines, plus a client copy built from the view alone. Server instances back their
 * slots with the real container and expose machine state through sixteen 16-bit data slots, which
 * vanilla syncs to the client copy, whose getters reassemble them. A held bag locks the player
 * slot it sits in, and bag contents are written back into the item stack on every change.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class BagMenu extends AbstractContainerMenu {
  /**
   * machine() maps a machine's kind to a view by enum name, so the names must match.
   */
  public enum View { BAG, OPENER, RECYCLER, STORAGE }

  public final View view;
  private final Container container;
  private final int size;
  /**
   * The value is -1 without a held bag, 40 (the vanilla offhand index) for the offhand, and
   * otherwise the selected hotbar slot.
   */
  private final int locked;
  private final ItemStack held;
  private final InteractionHand hand;
  private final MachineEntity machine;
  private final ContainerData data;

  private BagMenu(int id, Inventory inventory, Container container,
                  View view, ItemStack held, InteractionHand hand, MachineEntity machine,
                  ContainerData remote) {
    super(LootBagsPort.MENU_TYPES.get(view).get(), id);
    this.view = view;
    this.container = container;
    size = slots(view);
    this.held = held;
    this.hand = hand;
    this.machine = machine;
    locked = held == null ? -1
        : hand == InteractionHand.OFF_HAND ? 40 : inventory.getSelectedSlot();
    // The client passes synced data. The server computes every value on read, so set is ignored,
    // because values always derive from live state.
    data = remote != null ? remote : new ContainerData() {
      @Override public int getCount() { return 16; }
      @Override public void set(int index, int value) {}
      @Override public int get(int index) {
        long credit = machine == null ? 0 : machine.credit();
        // The long credit is split into four 16-bit words, lowest first; for example, credit
        // 0x10002 gives word 0 = 2 and word 1 = 1.
        if (index < 4) return (int) (credit >>> 16 * index) & 0xffff;
        int cd = machine == null ? 0 : machine.cooldown();
        if (index < 6) return cd >>> (index - 4) * 16 & 0xffff;
        if (index < 8) return NativeConfig.settings().openerCooldown() >>> (index - 6) * 16 & 0xffff;
        if (index == 8) return machine == null ? 0 : machine.selection().legacyId();
        // Reports 0 when recycling is unavailable, 1 when an audit exists whose drawers are not
        // repaired, and 2 otherwise.
        if (index == 9) return !RecycleEconomy.available() ? 0
            : RecycleEconomy.audit != null && !RecycleEconomy.audit.drawersRepaired ? 1 : 2;
        // Sends the constant 1_093_500 as low and high words, and bagCost reads it back.
        if (index < 12) return (int) (1_093_500L >>> (index - 10) * 16) & 0xffff;
        if (index == 12) return machine == null ? 0 : machine.selection().extract();
        // The slot is sent shifted by one, so "no lock" (-1) travels as 0; lockedSlot subtracts
        // the one again.
        if (index == 13) return locked + 1;
        if (index == 14) return held != null && held.getItem() instanceof BagItem bag
            ? bag.definition.legacyId() : 0;
        // Index 15 and any higher index report the Show Stored Bag Count setting.
        return NativeConfig.settings().bool("Show Stored Bag Count") ? 1 : 0;
      }
    };
    for (int i = 0; i < size; i++) {
      final int slot = i;
      // Opener slots form rows of nine: slot 10 lands at x 8 + 1*18 = 26, y 43, and slot 18 at x
      // 8, y 61. Two-slot views differ only in the x of slot 1 and the row y.
      int x = view == View.BAG ? 44 + i * 18 : view == View.OPENER
          ? 8 + i % 9 * 18 : (i == 0 ? view == View.RECYCLER ? 44 : 26
          : view == View.RECYCLER ? 116 : 135);
      int y = view == View.BAG ? 15 : view == View.OPENER
          ? (i < 9 ? 19 : 43 + (i - 9) / 9 * 18) : view == View.RECYCLER ? 15 : 16;
      addSlot(new Slot(container, i, x, y) {
        @Override public boolean mayPlace(ItemStack item) {
          // A machine decides for itself. Otherwise the bag view never accepts items, the opener
          // accepts only bags in its first nine slots, and the other views accept items only in
          // slot 0.
          if (machine != null) return machine.canUserPlace(slot, item);
          if (view == View.BAG || slot >= (view == View.OPENER ? 9 : 1)) return false;
          return view != View.OPENER || item.getItem() instanceof BagItem;
        }
      });
    }
    int invY = switch (view) {
      case BAG -> 46;
      case OPENER -> 102;
      case RECYCLER -> 50;
      case STORAGE -> 66;
    };
    int hotY = switch (view) {
      case BAG -> 103;
      case OPENER -> 159;
      case RECYCLER -> 107;
      case STORAGE -> 123;
    };
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        // Player indices 9 to 35 are the main inventory rows; the hotbar, indices 0 to 8, follows
        // below.
        addPlayerSlot(inventory, 9 + row * 9 + col, 8 + col * 18, invY + row * 18);
      }
    }
    for (int col = 0; col < 9; col++) {
      addPlayerSlot(inventory, col, 8 + col * 18, hotY);
    }
    addDataSlots(data);
  }

  public static int slots(View view) {
    return switch (view) {
      case BAG -> 5;
      case OPENER -> 36;
      default -> 2;
    };
  }

  public static int height(View view) {
    return switch (view) {
      case BAG -> 166;
      case OPENER, STORAGE -> 186;
      case RECYCLER -> 131;
    };
  }

  private void addPlayerSlot(Inventory inventory, int playerSlot, int x, int y) {
    addSlot(new Slot(inventory, playerSlot, x, y) {
      // lockedSlot reads the synced data, so the client copy refuses the same slot as the server.
      @Override public boolean mayPickup(Player player) { return playerSlot != lockedSlot(); }
      @Override public boolean mayPlace(ItemStack stack) { return playerSlot != lockedSlot(); }
    });
  }

  static BagMenu client(int id, Inventory inventory, View view) {
    return new BagMenu(id, inventory, new SimpleContainer(slots(view)), view, null, null,
        null, new SimpleContainerData(16));
  }

  static BagMenu machine(int id, Inventory inventory, MachineEntity machine) {
    return new BagMenu(id, inventory, machine, View.valueOf(machine.kind().name()), null, null, machine, null);
  }

  static BagMenu bag(int id, Inventory inventory, ItemStack held, InteractionHand hand) {
    return new BagMenu(id, inventory, new BagInventory(held), View.BAG, held, hand, null, null);
  }

  public boolean showStoredCount() { return data.get(15) != 0; }
  public int lockedSlot() { return data.get(13) - 1; }
  public long credit() {
    long value = 0;
    // Masking each word keeps sign extension of synced values out of the higher bits.
    for (int i = 0; i < 4; i++) value |= (long) (data.get(i) & 0xffff) << 16 * i;
    return value;
  }
  private int integer(int offset) {
    return data.get(offset) & 0xffff | (data.get(offset + 1) & 0xffff) << 16;
  }
  public int cooldown() { return integer(4); }
  public int maxCooldown() { return integer(6); }
  /**
   * Read as unsigned, so a set high bit cannot make the result negative.
   */
  public long bagCost() { return Integer.toUnsignedLong(integer(10)); }
  public int recycleState() { return data.get(9); }
  public int selectedId() { return data.get(8); }
  public int extractCost() { return data.get(12); }
  public ItemStack preview() { return LootBagsPort.bag(BagDefinition.byLegacy(selectedId())); }

  @Override
  public boolean clickMenuButton(Player player, int button) {
    // Only button 0 of the storage view, while this menu is the one the player has open, cycles
    // the machine.
    if (view != View.STORAGE || machine == null || !stillValid(player)
        || player.containerMenu != this || button != 0) {
      return false;
    }
    machine.cycle();
    broadcastChanges();
    return true;
  }

  @Override
  public boolean stillValid(Player player) {
    // For a held bag the check compares identity: an equal copy in that hand, or an emptied stack,
    // closes the menu.
    return held != null ? player.getItemInHand(hand) == held && !held.isEmpty()
        : container.stillValid(player);
  }

  @Override
  public void clicked(int index, int button, ContainerInput type, Player player) {
    if (!stillValid(player)) return;
    // For SWAP the button is the target hotbar or offhand index, so number-key swaps into the
    // locked slot are dropped.
    if (held != null && type == ContainerInput.SWAP && button == lockedSlot()) return;
    super.clicked(index, button, type, player);
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    // Container slots move into the player inventory, searching from the end. Player slots move
    // only into machine slots before outputStart, and bag and client menus ignore shift-clicks
    // from the player side.
    if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
    Slot slot = slots.get(index);
    if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
    ItemStack source = slot.getItem();
    ItemStack before = source.copy();
    if (index < size) {
      if (!moveItemStackTo(source, size, slots.size(), true)) return ItemStack.EMPTY;
    } else if (machine != null) {
      if (!moveItemStackTo(source, 0, machine.outputStart(), false)) return ItemStack.EMPTY;
    } else {
      return ItemStack.EMPTY;
    }
    if (source.isEmpty()) {
      slot.set(ItemStack.EMPTY);
    } else {
      slot.setChanged();
    }
    slot.onTake(player, source);
    return before;
  }

  @Override
  public void removed(Player player) {
    super.removed(player);
    // On the server, a bag that is still held and now empty is consumed as the menu closes.
    if (held != null && !player.level().isClientSide()
        && player.getItemInHand(hand) == held && StackOps.emptyBag(held)) {
      held.shrink(1);
    }
  }

  private static final class BagInventory extends SimpleContainer {
    private final ItemStack bag;
    /**
     * ready stays false while the constructor fills the slots, so setChanged does not write a
     * half-loaded list back to the bag.
     */
    private boolean ready;

    BagInventory(ItemStack bag) {
      super(5);
      this.bag = bag;
      List<ItemStack> content = StackOps.contents(bag);
      // StackOps.contents must return at least five entries here.
      for (int i = 0; i < 5; i++) super.setItem(i, content.get(i));
      ready = true;
    }

    @Override
    public void setChanged() {
      super.setChanged();
      if (!ready) return;
      ArrayList<ItemStack> values = new ArrayList<>();
      // Copies keep the stored contents separate from the live slot stacks.
      for (int i = 0; i < 5; i++) values.add(getItem(i).copy());
      StackOps.contents(bag, values);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack item) { return false; }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
      ItemStack value = super.removeItemNoUpdate(slot);
      // Removal without an update still writes back, so the stack never keeps a removed item.
      setChanged();
      return value;
    }
  }
}
