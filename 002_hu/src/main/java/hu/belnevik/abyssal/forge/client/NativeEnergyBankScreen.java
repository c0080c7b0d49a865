/*
 * Draws the energy bank screen with plain fills instead of a texture. It shows a bevelled grey
 * panel, a frame behind every menu slot, and a centered line of stored energy against capacity.
 * The screen is bound to the bank menu type during client setup.
 */
package hu.belnevik.abyssal.forge.client;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeEnergyBankMenu;

import java.util.Locale;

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

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeEnergyBankScreen extends AbstractContainerScreen<NativeEnergyBankMenu> {
    public NativeEnergyBankScreen(NativeEnergyBankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.register(NativeAbyssalPort.BANK_MENU.get(), NativeEnergyBankScreen::new));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractBackground(graphics, mouseX, mouseY, partial);
        int x = leftPos;
        int y = topPos;
        // The panel fill comes first, then white top and left edges and dark right and bottom
        // edges, each 2 pixels thick, drawn over it.
        graphics.fill(x, y, x + 176, y + 166, 0xFFC6C6C6);
        graphics.fill(x, y, x + 176, y + 2, 0xFFFFFFFF);
        graphics.fill(x, y, x + 2, y + 166, 0xFFFFFFFF);
        graphics.fill(x + 174, y, x + 176, y + 166, 0xFF454545);
        graphics.fill(x, y + 164, x + 176, y + 166, 0xFF454545);
        for (Slot slot : menu.slots) {
            // Slot positions mark the 16 by 16 item area, so the 18 by 18 frame starts one pixel
            // up and left of it.
            int sx = x + slot.x - 1;
            int sy = y + slot.y - 1;
            graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
            graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
            graphics.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
        }
        // Locale.ROOT keeps the decimal point a dot, so energy 12.5 with capacity 1000 reads as
        // 12.50 / 1000 PE.
        String energy = String.format(Locale.ROOT, "%.2f / %d PE", menu.energy(), menu.capacity());
        // The text is centered on the panel's middle column at x+88 by subtracting half its width.
        graphics.text(font, energy, x + 88 - font.width(energy) / 2, y + 20, 0xFF404040, false);
        graphics.centeredText(font, Component.translatable("container.abyssalcraft.flow"), x + 88, y + 42, 0xFF185A45);
    }
}
