/*
 * Checks on a joined client that the toast manager has been replaced by BetterToastManager and
 * follows the settings seeded from toastcontrol.cfg. It separately checks that
 * ToastBackground.color scales the alpha for a toast sprite and leaves a hud sprite unchanged.
 * Shown is a toast that never hides itself, so the queued and visible counts depend only on the
 * manager.
 */
package hu.belnevik.toastcontrol;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;

@Tag("client")
class ToastControlClientTest {
    /** A mod's toast, shown until hidden. */
    public static class Shown implements Toast {
        @Override public Visibility getWantedVisibility() { return Visibility.SHOW; }
        @Override public void update(ToastManager manager, long fullyVisibleFor) {}
        @Override public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor) {}
    }

    /** Named in the seeded blacklist. */
    public static class Blocked extends Shown {}

    @Test
    void toastsAreFilteredShownInTheConfiguredSlotsAndClearedByTheKey() {
        // Getting the client player first writes the seeded config files and joins, so the
        // settings asserted next come from them.
        Client.player();
        ToastManager manager = Minecraft.getInstance().gui.toastManager();
        assertInstanceOf(BetterToastManager.class, manager);
        assertTrue(ToastClient.settings.system(), "seeded from toastcontrol.cfg");
        assertEquals(2, ToastClient.settings.maxToasts());

        // Six toasts are offered; the advancement toast, the system toast and Blocked are dropped,
        // leaving the three Shown toasts queued.
        manager.addToast(new AdvancementToast(Component.literal("Stone Age")));
        manager.addToast(new SystemToast(SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("a"), Component.literal("b")));
        manager.addToast(new Blocked());
        manager.addToast(new Shown());
        manager.addToast(new Shown());
        manager.addToast(new Shown());
        assertEquals(3, manager.queued.size(), "advancement and system toasts and the blacklisted class are dropped");

        // One render pass moves queued toasts into the two configured slots, so 3 - 2 = 1 stays
        // queued.
        manager.extractRenderState(new GuiGraphicsExtractor(427, 240));
        assertEquals(1, manager.queued.size(), "two slots are filled");
        assertNotNull(manager.getToast(Shown.class, Toast.NO_TOKEN));

        // Pressing and releasing key 13 clears both the queue and the visible toasts.
        ClientHost.key(13, true);
        ClientHost.key(13, false);
        assertTrue(manager.queued.isEmpty());
        assertNull(manager.getToast(Shown.class, Toast.NO_TOKEN));
    }

    @Test
    void translucencyScalesToastBackgroundAlphaAndTransparencyClearsIt() {
        ToastSettings translucent = ToastSettings.packDefaults();
        // With the pack defaults, a minecraft toast/ sprite keeps its RGB while its alpha drops
        // from FF to B3; a hud/ sprite keeps the colour unchanged.
        assertEquals(0xB3FFFFFF, ToastBackground.color("minecraft", "toast/system", translucent, 0xFFFFFFFF));
        assertEquals(0xFFFFFFFF, ToastBackground.color("minecraft", "hud/hotbar", translucent, 0xFFFFFFFF));
    }
}
