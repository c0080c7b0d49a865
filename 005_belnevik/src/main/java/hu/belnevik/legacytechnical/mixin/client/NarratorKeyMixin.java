/*
 * Hooks the game's keyPress in two places. At its head, each event from the main game window is
 * forwarded to LegacyTechnicalClient before vanilla handling runs. Inside it, every
 * narratorHotkey() lookup is redirected to the option returned by
 * LegacyTechnicalClient.narratorHotkeyForOriginal, so vanilla's own narrator shortcut check reads
 * that option instead.
 */
package hu.belnevik.legacytechnical.mixin.client;

import hu.belnevik.legacytechnical.client.LegacyTechnicalClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards key events of the game window and keeps the original narrator shortcut from toggling twice. */
@Mixin(KeyboardHandler.class)
public abstract class NarratorKeyMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), require = 1)
    private void legacy$keybind(long window, int action, KeyEvent event, CallbackInfo callback) {
        // A zero handle never matches, and events from any other window are ignored.
        if (window != 0L && window == Minecraft.getInstance().getWindow().handle()) {
            LegacyTechnicalClient.keyPress(action, event);
        }
    }

    /**
     * Every narratorHotkey() call in keyPress is replaced, and require = 1 fails application if no
     * such call exists.
     */
    @Redirect(method = "keyPress",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;narratorHotkey()Lnet/minecraft/client/OptionInstance;"),
            require = 1)
    private OptionInstance<Boolean> legacy$avoidDoubleToggle(Options options) {
        return LegacyTechnicalClient.narratorHotkeyForOriginal(options);
    }
}
