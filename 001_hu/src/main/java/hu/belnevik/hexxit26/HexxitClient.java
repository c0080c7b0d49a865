/*
 * Binds the backpack menu type to a hand-drawn screen at setup, and with hexxit26.qa also binds
 * the probe screen and gives the network checks access to the client player and thread. Each
 * client tick then drives an automated check run, but only while hexxit26.qa.screenshot is set.
 * The run auto-respawns the player, starts the port-network checks once a singleplayer world
 * exists, hands over to the backpack checks when they finish, takes each screenshot once, and
 * stops the client when hexxit26.qa.exit is set and every report file exists. All state is held in
 * static fields that are never reset, so each step happens at most once per process.
 */
package hu.belnevik.hexxit26;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = Hexxit26.ID, value = Dist.CLIENT)
public final class HexxitClient {
    /**
     * ticks counts every tick while screenshots are enabled; worldTicks counts only after the
     * checks start; bagTicks counts ticks with BagScreen open; graveTicks counts ticks after a
     * grave snapshot is requested.
     */
    private static int ticks;
    private static int bagTicks;
    private static int worldTicks;
    private static int graveTicks;
    /**
     * These flags are one-shot latches that make each start or capture happen only once.
     */
    private static boolean menuCaptured;
    private static boolean bagCaptured;
    private static boolean testStarted;
    private static boolean coreChecksStarted;
    private static boolean graveCaptured;

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen bindings to the main thread after the parallel setup
        // phase.
        event.enqueueWork(() -> {
            MenuScreens.register(Hexxit26.BAG_MENU.get(), (menu, inventory, title) -> new BagScreen(menu, inventory, title));
            if (Boolean.getBoolean("hexxit26.qa")) {
                PortNetworkChecks.client(() -> Minecraft.getInstance().player, () -> Minecraft.getInstance().isSameThread());
                MenuScreens.register(PortNetworkChecks.PROBE_MENU.get(),
                        (menu, inventory, title) -> new ProbeScreen(menu, inventory, title));
            }
        });
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        if (!Boolean.getBoolean("hexxit26.qa.screenshot")) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ticks++;
        // While the death screen is up and the player is dead, the player is respawned at once, so
        // the checks keep running after a death.
        if (Boolean.getBoolean("hexxit26.qa") && mc.player != null && mc.gui.screen() instanceof DeathScreen
                && mc.player.isDeadOrDying()) {
            mc.player.respawn();
            mc.gui.setScreen(null);
        }
        if (Boolean.getBoolean("hexxit26.qa") && !testStarted && mc.player != null && mc.getSingleplayerServer() != null) {
            testStarted = true;
            PortNetworkChecks.start();
        }
        // BackpackChecks runs on the server thread through execute and receives the player's UUID
        // rather than the client-side entity.
        if (testStarted && PortNetworkChecks.finished() && !coreChecksStarted) {
            coreChecksStarted = true;
            IntegratedServer server = mc.getSingleplayerServer();
            UUID playerId = mc.player.getUUID();
            server.execute(() -> BackpackChecks.run(server, playerId));
        }
        // After 1200 ticks, about 60 seconds at 20 ticks per second, timeout is called on every
        // later tick.
        if (testStarted && ++worldTicks > 1200) {
            PortNetworkChecks.timeout();
        }
        // The first screenshot is taken after 160 ticks, as soon as any screen is open.
        if (ticks > 160 && !menuCaptured && mc.gui.screen() != null) {
            menuCaptured = true;
            Screenshot.grab(mc.gameDirectory, "hexxit26-menu.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        }
        if (mc.gui.screen() instanceof BagScreen) {
            bagTicks++;
        }
        // bagTicks is never reset, so the backpack screenshot is taken after 41 ticks with
        // BagScreen open in total, not necessarily in a row.
        if (bagTicks > 40 && !bagCaptured) {
            bagCaptured = true;
            Screenshot.grab(mc.gameDirectory, "hexxit26-backpack.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        }
        // Each tick turns the player's eyes toward the centre of the target block, and the capture
        // waits 31 ticks so the view can settle first.
        if (GraveChecks.snapshotRequested && !graveCaptured && mc.player != null) {
            if (GraveChecks.snapshotTarget != null) {
                mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(GraveChecks.snapshotTarget));
            }
            if (++graveTicks > 30) {
                graveCaptured = true;
                Screenshot.grab(mc.gameDirectory, "hexxit26-grave.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
            }
        }
        // Quit once every runtime check has written its report
        if (Boolean.getBoolean("hexxit26.qa.exit") && worldTicks > 160 && PortNetworkChecks.finished()
                && Files.exists(Path.of("qa/backpack-runtime.json"))
                && (!ModList.isLoaded("forgeweave") || Files.exists(Path.of("qa/forgeweave-runtime.json")))
                && Files.exists(Path.of("qa/grave-runtime.json"))
                && Files.exists(Path.of("qa/loot-runtime.json"))
                && Files.exists(Path.of("qa/wear-runtime.json"))) {
            // The forgeweave report is required only when that mod is loaded; every other report
            // file must always exist before the client stops.
            mc.stop();
        }
    }

    /**
     * The image size fits the menu layout. The width is 8 + 15 * 18 + 6 = 284, and the height ends
     * 6 pixels below the hotbar row: 197 + 18 + 6 = 221. The inventory label at x 62, y 129 sits
     * above the player grid.
     */
    public static final class BagScreen extends AbstractContainerScreen<Hexxit26.BagMenu> {
        public BagScreen(Hexxit26.BagMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title, 284, 221);
            this.inventoryLabelX = 62;
            this.inventoryLabelY = 129;
        }

        @Override
        public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
            super.extractBackground(graphics, mouseX, mouseY, partial);
            int x = leftPos;
            int y = topPos;
            // There is no texture: the panel is filled flat, with two-pixel border strips along
            // each edge.
            graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xffc6c6c6);
            graphics.fill(x, y, x + imageWidth, y + 2, 0xffffffff);
            graphics.fill(x, y, x + 2, y + imageHeight, 0xffffffff);
            graphics.fill(x + imageWidth - 2, y, x + imageWidth, y + imageHeight, 0xff454545);
            graphics.fill(x, y + imageHeight - 2, x + imageWidth, y + imageHeight, 0xff454545);
            for (Slot slot : menu.slots) {
                // Slot coordinates are the item's top-left corner, so each frame starts one pixel
                // up and left and spans 18 pixels; for example, the slot at (8, 18) gets a frame
                // from (7, 17) to (25, 35).
                int sx = x + slot.x - 1;
                int sy = y + slot.y - 1;
                graphics.fill(sx, sy, sx + 18, sy + 18, 0xff373737);
                graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xff8b8b8b);
                graphics.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xffffffff);
            }
        }
    }

    /**
     * The probe screen draws only a flat 176 by 166 panel, with no slot frames.
     */
    public static final class ProbeScreen extends AbstractContainerScreen<PortNetworkChecks.ProbeMenu> {
        public ProbeScreen(PortNetworkChecks.ProbeMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title, 176, 166);
        }

        @Override
        public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
            graphics.fill(leftPos, topPos, leftPos + 176, topPos + 166, 0xffc6c6c6);
        }
    }
}
