/*
 * Client-side half of the worn-backpack QA run. Each client tick it reads WearChecks.request and
 * performs the matching input, screenshot or inspection after a fixed number of frames, then
 * writes the agreed reply into WearChecks.observed.
 */
package hu.belnevik.hexxit26;

import java.util.Arrays;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class WearClientChecks {
    private static String current = "";
    /**
     * Counts client ticks since request last changed. Most actions fire on one exact count so they
     * run only once.
     */
    private static int frames;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        if (!Boolean.getBoolean("hexxit26.qa")) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        String request = WearChecks.request;
        if (request.isEmpty()) return;
        // Restarts the count whenever the server issues a new request.
        if (!request.equals(current)) {
            current = request;
            frames = 0;
        }
        if (request.equals("finish")) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            WearChecks.observed = "finish";
            return;
        }
        if (request.equals("sync")) {
            if (++frames == 20) {
                WearChecks.clientBodyMatches = ItemStack.matches(BackpackWear.get(mc.player), WearChecks.expected);
                WearChecks.clientKeyUnique = Arrays.stream(mc.options.keyMappings).noneMatch(key ->
                        key != BackpackClient.OPEN && key.same(BackpackClient.OPEN));
                WearChecks.observed = "sync";
            }
            return;
        }
        if (request.equals("open")) {
            // The command is sent on the first frame only. The reply waits until the bag screen is
            // open and more than 20 frames have passed.
            if (++frames == 1) mc.player.connection.sendCommand("hexxit backpack");
            if (mc.gui.screen() instanceof HexxitClient.BagScreen && frames > 20) {
                Screenshot.grab(mc.gameDirectory, "hexxit26-worn-content.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
                WearChecks.observed = "bag";
            }
            return;
        }
        if (request.equals("model")) {
            // A fixed third-person back view, yaw 0 and pitch 10, frames the worn bag from behind
            // for the screenshot.
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            mc.player.setYRot(0.0F);
            mc.player.setXRot(10.0F);
            if (++frames == 40) {
                Screenshot.grab(mc.gameDirectory, "hexxit26-worn-back.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
                WearChecks.observed = "model";
            }
            return;
        }
        if (request.equals("edit") && mc.gui.screen() instanceof HexxitClient.BagScreen) {
            if (++frames == 20) {
                int id = mc.player.containerMenu.containerId;
                // Picks up the one ingot in bag slot 0, then places it in slot 90, the first
                // player-inventory slot after the 90 bag slots.
                mc.gameMode.handleContainerInput(id, 0, 0, ContainerInput.PICKUP, mc.player);
                mc.gameMode.handleContainerInput(id, Hexxit26.SIZE, 0, ContainerInput.PICKUP, mc.player);
                mc.player.closeContainer();
                WearChecks.observed = "edited";
            }
            return;
        }
        // The remaining requests, wear and equip, act in the equipment screen, so nothing happens
        // until it is open.
        if (!(mc.gui.screen() instanceof BackpackClient.WearScreen)) return;
        if (++frames == 20) {
            if (request.equals("wear")) {
                WearChecks.clientBodyMatches = ItemStack.matches(BackpackWear.get(mc.player), WearChecks.expected);
                Screenshot.grab(mc.gameDirectory, "hexxit26-wear.png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
            }
            mc.gameMode.handleContainerInput(mc.player.containerMenu.containerId,
                    request.equals("wear") ? 0 : WearChecks.clickSlot, 0, ContainerInput.QUICK_MOVE, mc.player);
            WearChecks.observed = request;
        }
    }

    private WearClientChecks() {}
}
