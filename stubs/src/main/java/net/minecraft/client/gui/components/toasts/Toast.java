// Stand-in for Minecraft's Toast: a notification that asks to be shown or hidden and draws itself.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Each toast reports the visibility it wants, updates from its visible time and draws itself, 160
 * by 32 by default.
 */
public interface Toast {
    Object NO_TOKEN = new Object();

    enum Visibility {
        SHOW(SoundEvents.UI_TOAST_IN), HIDE(SoundEvents.UI_TOAST_OUT);

        private final SoundEvent sound;

        Visibility(SoundEvent sound) {
            this.sound = sound;
        }

        public void playSound(SoundManager manager) {
            manager.play(SimpleSoundInstance.forUI(sound, 1.0F, 1.0F));
        }
    }

    Visibility getWantedVisibility();

    void update(ToastManager manager, long fullyVisibleFor);

    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor);

    default Object getToken() { return NO_TOKEN; }

    default SoundEvent getSoundEvent() { return null; }

    default void onFinishedRendering() {}

    default int width() { return 160; }

    default int height() { return 32; }
}
