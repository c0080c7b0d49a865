/*
 * Client screen for LegacySmithingMenu, bound to the menu type through MenuScreens during client
 * setup. enqueueWork runs the registration on the main thread. The background draws a flat 176x166
 * panel, one darker 18x18 square behind each menu slot, and "+" and "→" glyphs between the input
 * and output positions. SmithingRenderGeometryChecks expects exactly these fills, sizes and
 * colours.
 */
package hu.belnevik.futurepreservation.client;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.LegacySmithingMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "futureminecraf", value = Dist.CLIENT)
public final class LegacySmithingScreen extends AbstractContainerScreen<LegacySmithingMenu> {
    public LegacySmithingScreen(LegacySmithingMenu menu, Inventory inv, Component title) {
        // The 176x166 image size fixes leftPos/topPos and must match the background fill and the
        // geometry checks.
        super(menu, inv, title, 176, 166);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> MenuScreens.register(FuturePreservation.SMITHING_MENU.get(),
                (menu, inv, title) -> new LegacySmithingScreen(menu, inv, title)));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(this.leftPos, this.topPos, this.leftPos + 176, this.topPos + 166, 0xFFC6C6C6);
        // Each square covers the 16-pixel slot plus a 1-pixel border on every side, so it is 18
        // pixels wide; a slot at x=8 gets a fill from 7 to 25.
        for (Slot slot : this.menu.slots) graphics.fill(this.leftPos + slot.x - 1, this.topPos + slot.y - 1,
                this.leftPos + slot.x + 17, this.topPos + slot.y + 17, 0xFF777777);
        graphics.text(this.font, "+", this.leftPos + 59, this.topPos + 39, 0xFF333333, false);
        graphics.text(this.font, "→", this.leftPos + 106, this.topPos + 39, 0xFF333333, false);
    }
}
