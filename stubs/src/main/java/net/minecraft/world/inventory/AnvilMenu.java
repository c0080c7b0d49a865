// Stand-in for Minecraft's AnvilMenu: the anvil: an input, an addition and a result slot; typing a
// name (at most MAX_NAME_LENGTH characters) renames the input into the result.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    protected AnvilMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    public static final int MAX_NAME_LENGTH = 50;

    private final net.minecraft.world.SimpleContainer inputSlots = new net.minecraft.world.SimpleContainer(2);
    private final ResultContainer resultSlots = new ResultContainer();
    private String itemName;

    public AnvilMenu(int id, net.minecraft.world.entity.player.Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int id, net.minecraft.world.entity.player.Inventory inventory, ContainerLevelAccess access) {
        super(null, id);
        addSlot(new Slot(inputSlots, 0, 27, 47) {
            @Override public void setChanged() { super.setChanged(); createResult(); }
        });
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /** The name without control characters, or null when it is longer than the limit. */
    public static String validateName(String name) {
        String filtered = name.codePoints().filter(c -> c >= 32 && c != 127)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        return filtered.length() <= 50 ? filtered : null;
    }

    /** Sets the typed name; false when it is refused or unchanged. */
    public boolean setItemName(String name) {
        String validated = validateName(name);
        if (validated == null || validated.equals(itemName)) return false;
        itemName = validated;
        createResult();
        return true;
    }

    /** The renamed copy of the input (the name removed when the box is blank). */
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        if (input.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = input.copy();
        if (itemName == null || itemName.isBlank()) result.remove(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        else result.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(itemName));
        resultSlots.setItem(0, result);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
