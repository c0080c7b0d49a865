/*
 * Client-side wiring for the backpack: registers the open key and the wear menu screen, turns key
 * presses and an inventory-screen button into server commands, adds tooltip lines to bag items and
 * draws the wear screen. The client never opens these menus itself; it only sends commands.
 */
package hu.belnevik.hexxit26;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class BackpackClient {
    /**
     * Key code 14 is the default binding, listed under the inventory category; the tooltip shows
     * whichever key the player has bound.
     */
    public static final KeyMapping OPEN =
            new KeyMapping("key.hexxit26.backpack", 14, KeyMapping.Category.INVENTORY);

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Screen registration is queued with enqueueWork rather than run directly in the setup
        // event.
        event.enqueueWork(() -> MenuScreens.register(BackpackWear.MENU.get(), WearScreen::new));
    }

    /** Opens the backpack through the server command; sneaking opens the
     * equipment screen instead. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Drains every press queued since the last tick; presses made while any screen is open are
        // consumed and dropped.
        while (OPEN.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null) {
                mc.player.connection.sendCommand(mc.player.isShiftKeyDown()
                        ? "hexxit backpack equipment" : "hexxit backpack");
            }
        }
    }

    @SubscribeEvent
    public static void inventoryButton(ScreenEvent.Init.Post event) {
        // Only the survival and creative inventory screens get the button; other container screens
        // are left alone.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !(screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen)) return;
        // The creative screen places the button 22 pixels left of its panel and the survival one
        // 77 pixels in from the left edge, both 26 pixels below the top.
        int x = screen.getGuiLeft() + (screen instanceof CreativeModeInventoryScreen ? -22 : 77);
        event.addListener(Button.builder(Component.translatable("button.hexxit26.equipment.short"), button -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) player.connection.sendCommand("hexxit backpack equipment");
        }).bounds(x, screen.getGuiTop() + 26, 18, 18)
                .tooltip(Tooltip.create(Component.translatable("container.hexxit26.equipment")))
                .build());
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // Only bag items get the two lines; the second inserts the key currently bound to OPEN.
        if (!(event.getItemStack().getItem() instanceof Hexxit26.BagItem)) return;
        event.getToolTip().add(Component.translatable("tooltip.hexxit26.backpack.equip"));
        event.getToolTip().add(Component.translatable(
                "tooltip.hexxit26.backpack.open", OPEN.getTranslatedKeyMessage()));
    }

    /** Flat-colored panel drawn behind the wear slots. */
    public static final class WearScreen extends AbstractContainerScreen<BackpackWear.WearMenu> {
        /**
         * Uses a 176 by 166 panel and moves the player inventory label to y 74.
         */
        public WearScreen(BackpackWear.WearMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title, 176, 166);
            this.inventoryLabelY = 74;
        }

        @Override
        public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
            // Fills a flat panel over whatever the parent draws, with light strips on the top and
            // left edges and dark ones on the bottom and right.
            super.extractBackground(g, mouseX, mouseY, partial);
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + 176, y + 166, 0xFFC6C6C6);
            g.fill(x, y, x + 176, y + 2, 0xFFFFFFFF);
            g.fill(x, y, x + 2, y + 166, 0xFFFFFFFF);
            g.fill(x + 174, y, x + 176, y + 166, 0xFF454545);
            g.fill(x, y + 164, x + 176, y + 166, 0xFF454545);
            // Each slot's frame starts one pixel up and left of the slot position: an 18-pixel
            // dark square, a 16-pixel inner fill and a one-pixel light line along the bottom.
            for (Slot slot : menu.slots) {
                int sx = x + slot.x - 1;
                int sy = y + slot.y - 1;
                g.fill(sx, sy, sx + 18, sy + 18, 0xFF373737);
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
                g.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
            }
            g.text(font, Component.translatable("container.hexxit26.equipment.hint"),
                    x + 8, y + 54, 0xFF404040, false);
        }
    }

    private BackpackClient() {}
}
