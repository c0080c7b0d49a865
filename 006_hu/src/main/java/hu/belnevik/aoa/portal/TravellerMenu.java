/*
 * The corrupted traveller's trade, laid out like the infusion menu: one offer slot, one result
 * slot and the player's inventory below. Any food placed in the offer slot shows a worn book in
 * the result; taking the book uses one food. Closing the menu hands back the offer, and the menu
 * stays valid while the traveller lives within 8 blocks.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Corrupted traveller trade menu. */
public final class TravellerMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "aoa3");
    public static final RegistryObject<MenuType<TravellerMenu>> TYPE =
        MENUS.register("corrupted_traveller", () -> new MenuType<>(TravellerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** owner stays null while fields are initialised, so changes before the constructor ends are ignored. */
    public final SimpleContainer offer = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (owner != null) owner.slotsChanged(this);
        }
    };
    private TravellerMenu owner;
    private final SimpleContainer result = new SimpleContainer(1);
    private final Player player;
    /** Null on the client, where validity is the server's business. */
    private final StartingAccess.Traveller traveller;

    public TravellerMenu(int id, Inventory inventory) { this(id, inventory, null); }
    public TravellerMenu(int id, Inventory inventory, StartingAccess.Traveller traveller) {
        super(TYPE.get(), id);
        this.player = inventory.player;
        this.traveller = traveller;
        this.owner = this;
        addSlot(new Slot(offer, 0, 44, 24));
        addSlot(new Slot(result, 0, 116, 24) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public void onTake(Player taker, ItemStack stack) {
                offer.removeItem(0, 1);
                super.onTake(taker, stack);
            }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 65 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 123));
    }

    /** Food is the traveller's price for a worn book. */
    public static boolean accepted(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }

    @Override
    public void slotsChanged(Container changed) {
        if (player.level().isClientSide()) return;
        result.setItem(0, accepted(offer.getItem(0)) ? new ItemStack(AoaLegacy.item("worn_book")) : ItemStack.EMPTY);
        broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return traveller == null || traveller.isAlive() && player.distanceToSqr(traveller) <= 64;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide()) clearContainer(player, offer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot from = slots.get(index);
        if (!from.hasItem()) return ItemStack.EMPTY;
        ItemStack original = from.getItem();
        ItemStack moved = original.copy();
        // The book goes to the inventory and is paid for through onTake; inventory stacks go to the
        // offer slot, and the offer back to the inventory.
        if (index == 1) {
            if (!moveItemStackTo(original, 2, 38, true)) return ItemStack.EMPTY;
            from.onTake(player, moved);
            return moved;
        }
        if (index == 0) {
            if (!moveItemStackTo(original, 2, 38, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(original, 0, 1, false)) return ItemStack.EMPTY;
        if (original.isEmpty()) from.setByPlayer(ItemStack.EMPTY);
        else from.setChanged();
        return moved;
    }
}
