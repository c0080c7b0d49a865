/*
 * Draws the traveller trade container as a 176 by 147 pixel screen with one texture painted over
 * the default background.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class TravellerScreen extends AbstractContainerScreen<TravellerMenu> {
  public TravellerScreen(TravellerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title, 176, 147); }

  @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractBackground(graphics, mouseX, mouseY, partialTick);
    // Copies an imageWidth by imageHeight region from the top-left of a 256 by 256 texture sheet
    // to leftPos, topPos. It is drawn after super, so it covers what super drew.
    graphics.blit(RenderPipelines.GUI_TEXTURED, AoaLegacy.id("textures/gui/traders/corrupted_traveller_trade.png"), leftPos, topPos,
      0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
  }
}
