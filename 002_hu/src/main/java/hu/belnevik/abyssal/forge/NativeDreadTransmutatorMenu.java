/*
 * Container menu for the transmutator. Slots 0, 1 and 2 are input, fuel and result, followed by
 * the player's 27 main slots at 3–29 and 9 hotbar slots at 30–38. The server builds it around the
 * block entity and its progressData. The client builds it around an empty three-slot container and
 * data array, which the base menu keeps in sync. Shift-click routing and progress-bar scaling use
 * the block entity's static recipe and fuel checks and PROCESS_TICKS, and the result slot pays
 * experience for what the player takes.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class NativeDreadTransmutatorMenu extends AbstractContainerMenu {
    private final Container bank;
    private final ContainerData data;

    public NativeDreadTransmutatorMenu(int id, Inventory inventory) {
        // Client constructor: the placeholder container and data are filled in by server
        // synchronisation.
        this(id, inventory, new SimpleContainer(3), new SimpleContainerData(3));
    }

    public NativeDreadTransmutatorMenu(int id, Inventory inventory, NativeDreadTransmutatorEntity transmutator) {
        this(id, inventory, transmutator, transmutator.progressData);
    }

    private NativeDreadTransmutatorMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(NativeMaterialGap.TRANSMUTATOR_MENU.get(), id);
        this.bank = container;
        this.data = data;
        // These checks throw if the container or data have fewer than the three entries that the
        // slots and accessors index.
        checkContainerSize(container, 3);
        checkContainerDataCount(data, 3);
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53));
        addSlot(new ResultSlot(inventory.player, container));
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    public int processTime() {
        return this.data.get(0);
    }

    public int burnTime() {
        return this.data.get(1);
    }

    public int currentItemBurnTime() {
        return this.data.get(2);
    }

    public int getProcessScaled(int max) {
        // Scales progress to the bar's width: 100 of 200 ticks with a max of 24 gives 12.
        return this.processTime() * max / NativeDreadTransmutatorEntity.PROCESS_TICKS;
    }

    public int getBurnScaled(int max) {
        int total = this.currentItemBurnTime();
        // Before any fuel has burned, the total is 0, so PROCESS_TICKS is used to avoid dividing
        // by zero; for example, 1200 of 2400 ticks with a max of 13 gives 6.
        if (total == 0) {
            total = NativeDreadTransmutatorEntity.PROCESS_TICKS;
        }
        return this.burnTime() * max / total;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.bank.stillValid(player);
    }

    /**
     * The result goes to the player inventory, filling from the hotbar end. Player items that are
     * a recipe input or fuel go to slot 0 or 1, other player items move between main inventory and
     * hotbar, and input or fuel goes back to the player. Returning EMPTY tells the caller nothing
     * moved, which stops its repeat.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot source = this.slots.get(index);
        if (!source.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();
        if (index == 2) {
            if (!this.moveItemStackTo(stack, 3, 39, true)) {
                return ItemStack.EMPTY;
            }
            // Lets the result slot count the moved amount for its experience and crafting
            // triggers.
            source.onQuickCraft(stack, copy);
        } else if (index != 0 && index != 1) {
            if (NativeDreadTransmutatorEntity.hasRecipe(stack)) {
                if (!this.moveItemStackTo(stack, 0, 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (NativeDreadTransmutatorEntity.fuelTime(stack) > 0) {
                if (!this.moveItemStackTo(stack, 1, 2, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < 30) {
                if (!this.moveItemStackTo(stack, 30, 39, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, 3, 30, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, 3, 39, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            source.setByPlayer(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        source.onTake(player, stack);
        return copy;
    }

    /**
     * Output slot that players cannot fill. It tallies how many items were taken and from which
     * stack, then on take pays experience based on recipeExperience and resets the tally.
     */
    private static final class ResultSlot extends Slot {
        private final Player owner;
        private int removed;
        private ItemStack lastTaken = ItemStack.EMPTY;

        ResultSlot(Player owner, Container container) {
            super(container, 2, 116, 35);
            this.owner = owner;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack remove(int amount) {
            if (this.hasItem()) {
                // The stack is copied before super.remove shrinks it, so the crafted item is still
                // known afterwards.
                this.lastTaken = this.getItem().copy();
                this.removed += Math.min(amount, this.getItem().getCount());
            }
            return super.remove(amount);
        }

        @Override
        public void onQuickCraft(ItemStack remaining, ItemStack taken) {
            this.lastTaken = taken.copy();
            super.onQuickCraft(remaining, taken);
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            this.checkTakeAchievements(stack);
            super.onTake(player, stack);
        }

        @Override
        protected void onQuickCraft(ItemStack stack, int amount) {
            this.removed += amount;
            this.checkTakeAchievements(stack);
        }

        protected void checkTakeAchievements(ItemStack stack) {
            if (this.removed <= 0) {
                return;
            }
            ItemStack crafted = this.lastTaken.isEmpty() ? stack : this.lastTaken;
            crafted.onCraftedBy(this.owner, this.removed);
            if (this.owner instanceof ServerPlayer player) {
                // Fractional experience is paid as a chance: 7 ingots give 1.4, so one point is
                // always paid and a second with probability 0.4.
                float experience = this.removed * NativeDreadTransmutatorEntity.recipeExperience(crafted);
                int reward = (int) Math.floor(experience);
                if (player.level().getRandom().nextFloat() < experience - reward) {
                    reward++;
                }
                if (reward > 0) {
                    ExperienceOrb.award(player.level(), new Vec3(player.getX(), player.getY() + 0.5D, player.getZ() + 0.5D), reward);
                }
            }
            this.removed = 0;
            this.lastTaken = ItemStack.EMPTY;
        }
    }
}
