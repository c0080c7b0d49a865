/*
 * Client-side half of the policy. It registers two key mappings and, while the player rides, swaps
 * the shift flag of the outgoing player input for a dedicated dismount key. A per-tick hook
 * refreshes the reach target-part snapshot, resends the input packet only when it changes, and
 * runs a one-off QA check behind a system property. Keyboard and options hooks let a configurable
 * key toggle the narrator while hiding the built-in shortcut.
 */
package hu.belnevik.legacytechnical.client;

import com.mojang.blaze3d.platform.InputConstants;

import hu.belnevik.legacytechnical.TechnicalPolicy;
import hu.belnevik.legacytechnical.qa.NativeTechnicalClientChecks;
import hu.belnevik.legacytechnical.reach.TargetBounds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationTrigger;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.player.Input;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class LegacyTechnicalClient {
    /**
     * wireInput and dismountDown read this; it matters only when separateDismountKey is on.
     */
    public static final KeyMapping DISMOUNT = new KeyMapping(
            "key.legacypreservationtech.dismount",
            225,
            KeyMapping.Category.MOVEMENT);
    /**
     * Active in every context and requires Control held; keyPress consults it.
     */
    public static final KeyMapping NARRATOR = new KeyMapping(
            "key.legacypreservationtech.narrator",
            KeyConflictContext.UNIVERSAL,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYBOARD,
            5,
            KeyMapping.Category.MISC,
            0);
    /**
     * Holds the last input actually sent; null forces the next riding tick to send.
     */
    private static Input lastWire;
    /**
     * Counts only ticks on which every other QA condition already held, thanks to
     * short-circuiting.
     */
    private static int qaWarmup;
    /**
     * Ensures the QA checks run at most once per client session.
     */
    private static boolean qaRan;

    public static void register() {
        RegisterKeyMappingsEvent.BUS.addListener(event -> {
            event.register(DISMOUNT);
            event.register(NARRATOR);
        });
        TickEvent.ClientTickEvent.Post.BUS.addListener(post -> tick());
        RegisterClientCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(
                Commands.literal("rpreloadclient").executes(context -> {
                    // Re-reads the policy file in this JVM without any permission check or
                    // feedback message.
                    TechnicalPolicy.reload();
                    return 1;
                })));
    }

    public static boolean dismountDown() {
        // When the feature is off this is false regardless of the key state.
        return TechnicalPolicy.get().separateDismountKey() && DISMOUNT.isDown();
    }

    /** While riding, sends the dedicated dismount key in place of the shift flag. */
    public static Input wireInput(Input raw) {
        // Outside riding, or with the feature off, the raw input passes through unchanged.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.isPassenger() || !TechnicalPolicy.get().separateDismountKey()) return raw;
        // The sixth component, normally shift, is replaced by the dismount key; the other six
        // flags are copied.
        return new Input(raw.forward(), raw.backward(), raw.left(), raw.right(),
                raw.jump(), DISMOUNT.isDown(), raw.sprint());
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The snapshot is cleared without a level so stale part entities never outlive the world.
        if (minecraft.level != null) TargetBounds.snapshotParts(minecraft.level.getPartEntities());
        else TargetBounds.clearParts();
        if (minecraft.player != null && minecraft.player.isPassenger() && TechnicalPolicy.get().separateDismountKey()) {
            Input current = wireInput(minecraft.player.input.keyPresses);
            // lastWire is updated only after a send, so a change held back because the connection
            // is still loading is retried on the next tick.
            if (!current.equals(lastWire) && minecraft.player.connection.hasClientLoaded()) {
                minecraft.player.connection.send(new ServerboundPlayerInputPacket(current));
                lastWire = current;
            }
        } else {
            // Resetting here guarantees that the first tick of a new ride always sends a packet.
            lastWire = null;
        }
        // Runs only when the JVM property is set, and only after 100 qualifying ticks in a loaded
        // world.
        if (!qaRan && Boolean.getBoolean("hexxit26.legacytechnical.client.qa")
                && minecraft.level != null && minecraft.player != null
                && minecraft.player.connection.hasClientLoaded() && ++qaWarmup >= 100) {
            qaRan = true;
            NativeTechnicalClientChecks.runClient(minecraft);
        }
    }

    public static void keyPress(int action, KeyEvent key) {
        if (action != GLFW.GLFW_PRESS || !TechnicalPolicy.get().configurableNarratorKey()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        // Presses are ignored while rebinding keys or typing into a focused edit box, so the
        // combination is not swallowed as a narrator toggle.
        if (screen instanceof KeyBindsScreen
                || (screen != null && screen.getFocused() instanceof EditBox editBox && editBox.canConsumeInput())) {
            return;
        }
        // The real narratorHotkey option is still consulted here, so the user's shortcut setting
        // keeps gating this key.
        if (!NARRATOR.matches(key) || !NARRATOR.isConflictContextAndModifierActive()
                || !minecraft.getNarrator().isActive() || !minecraft.options.narratorHotkey().get()) {
            return;
        }
        // wasOff is captured before the change because the screen needs the prior state.
        boolean wasOff = minecraft.options.narrator().get() == NarratorStatus.OFF;
        // Cycles to the status whose id is one higher than the current one.
        minecraft.options.narrator().set(
                NarratorStatus.byId(minecraft.options.narrator().get().getId() + 1));
        // Saving persists the new status across restarts.
        minecraft.options.save();
        if (screen != null) screen.updateNarratorStatus(wasOff, NarrationTrigger.KEYBOARD);
    }

    /** Gives the vanilla handler a disabled hotkey option while the configurable key is in use. */
    public static OptionInstance<Boolean> narratorHotkeyForOriginal(Options options) {
        // Gives the built-in handler a fresh option fixed at false when the feature is on, so only
        // keyPress reacts; the user's stored option is never modified.
        return TechnicalPolicy.get().configurableNarratorKey()
                ? OptionInstance.createBoolean("legacy.narratorShortcutHandled", false)
                : options.narratorHotkey();
    }

    private LegacyTechnicalClient() {
    }
}
