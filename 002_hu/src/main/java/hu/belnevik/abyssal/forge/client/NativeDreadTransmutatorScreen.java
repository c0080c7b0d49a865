/*
 * Draws the dread transmutator's 176 by 166 container screen from one texture. A flame overlay
 * shrinks with the remaining burn time and an arrow grows with processing progress, and both
 * values are read from the menu. The screen is bound to the menu type during client setup.
 */
package hu.belnevik.abyssal.forge.client;

import hu.belnevik.abyssal.forge.NativeDreadTransmutatorMenu;
import hu.belnevik.abyssal.forge.NativeMaterialGap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeDreadTransmutatorScreen extends AbstractContainerScreen<NativeDreadTransmutatorMenu> {
    private static final Identifier TEXTURE = Identifier.parse("abyssalcraft:textures/gui/container/transmutator.png");

    public NativeDreadTransmutatorScreen(NativeDreadTransmutatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Registration is queued with enqueueWork so it runs on the main client thread rather than
        // on the parallel setup thread.
        event.enqueueWork(() -> MenuScreens.register(NativeMaterialGap.TRANSMUTATOR_MENU.get(), NativeDreadTransmutatorScreen::new));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0F, 0.0F, 176, 166, 256, 256);
        if (menu.burnTime() > 0) {
            int flame = menu.getBurnScaled(12);
            // The flame fills upward from a fixed bottom. With a scaled value of 6, the strip
            // starts at y+42, reads from v=6 and is 8 pixels tall.
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x + 57, y + 48 - flame, 176.0F, 12 - flame, 14, flame + 2, 256, 256);
        }
        int progress = menu.getProcessScaled(24);
        // The arrow is drawn progress+1 pixels wide, so a scale of 0 still shows one column and a
        // scale of 24 shows 25.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x + 79, y + 34, 176.0F, 14.0F, progress + 1, 16, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, and both labels are drawn in opaque white.
        graphics.centeredText(font, title, 88, 6, 0xFFFFFFFF);
        graphics.text(font, playerInventoryTitle, 8, 72, 0xFFFFFFFF, false);
    }
}
