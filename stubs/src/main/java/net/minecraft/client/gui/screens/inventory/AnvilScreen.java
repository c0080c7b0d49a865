// Stand-in for Minecraft's AnvilScreen: the anvil screen with its rename box.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    private EditBox name;

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override protected void init() {
        super.init();
        subInit();
    }

    /** A resize rebuilds the rename box with the text typed so far. */
    @Override public void resize(int width, int height) {
        String text = name.getValue();
        super.resize(width, height);
        name.setValue(text);
    }

    /** The rename box: at most 50 characters. */
    protected void subInit() {
        name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.translatable("container.repair"));
        name.setMaxLength(50);
        addWidget(name);
        setFocused(name);
    }
}
