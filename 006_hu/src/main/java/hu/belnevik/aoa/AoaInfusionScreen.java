/*
 * Draws the client screen for AoaInfusionMenu: a 176 by 166 panel with the infusion table texture
 * behind the slots, plus the title and inventory labels.
 */
package hu.belnevik.aoa;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class AoaInfusionScreen extends AbstractContainerScreen<AoaInfusionMenu> {
    public AoaInfusionScreen(AoaInfusionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractBackground(g, mouseX, mouseY, partial);
        // Copies the panel from the top-left corner of a 256 by 256 texture sheet to the screen
        // position of the panel.
        g.blit(RenderPipelines.GUI_TEXTURED,
            AoaLegacy.id("textures/gui/containers/infusion_table.png"),
            leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Both labels use the same colour with no shadow, in place of the default style.
        g.text(font, title, titleLabelX, titleLabelY, 0xFFEEE7CF, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFEEE7CF, false);
    }
}
