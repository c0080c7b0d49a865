/*
 * Replaces the vanilla toast manager with one that filters toasts as they are queued, shows them
 * in a fixed number of slots and animates each one separately. During rendering, ToastSlots.frame
 * brings queued toasts into slots, each wrapped in a Managed that holds its own ToastAnimation,
 * and clientPhase advances that animation on ticks. A musicCleared flag keeps the now-playing
 * toast hidden after clear until music display is requested again.
 */
package hu.belnevik.toastcontrol;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MusicToastDisplayState;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Util;

public final class BetterToastManager extends ToastManager {
    private ToastSlots<Managed> active;

    public BetterToastManager(Minecraft minecraft, ToastManager old) {
        super(minecraft, minecraft.options);
        // Every insertion into the queue runs the block check with logging on, so a blocked toast
        // is dropped before it ever waits for a slot.
        this.queued = new ControlledToastDeque<>(t -> ToastClient.blocked(t, true));
        this.active = new ToastSlots<>(ToastClient.settings.maxToasts());

        // Take over everything the previous manager was showing or waiting to show
        for (ToastInstance<?> instance : old.visibleToasts) this.queued.addLast(instance.getToast());
        // The old manager's toasts were re-added through the filtering queue, so any that the
        // current settings block are discarded, and shown ones start their slide-in again from the
        // beginning.
        old.visibleToasts.clear();
        while (!old.queued.isEmpty()) this.queued.addLast(old.queued.removeFirst());
        this.nowPlayingToast = old.nowPlayingToast;
    }

    /**
     * Toasts held in the old slots are not moved back to the queue, so only queued toasts appear
     * in the new slot set.
     */
    public void reconfigure() {
        this.active = new ToastSlots<>(ToastClient.settings.maxToasts());
    }

    /**
     * Runs twice per client tick, from the Pre and Post tick listeners in ToastClient. It advances
     * the forced counter of each occupied slot and skips empty ones.
     */
    public void clientPhase() {
        for (int i = 0; i < this.active.capacity(); i++) {
            Managed managed = this.active.get(i);
            if (managed != null) managed.animation.clientPhase();
        }
    }

    /**
     * Only the now-playing toast is updated here, because slot toasts are updated inside
     * extractRenderState once per rendered frame.
     */
    public void update() {
        if (this.nowPlayingToast != null) this.nowPlayingToast.update();
    }

    /**
     * Searches the active slots first, matching by assignable class and an equal token, and only
     * then falls back to the base lookup.
     */
    @Override
    public <T extends Toast> T getToast(Class<? extends T> clazz, Object token) {
        for (int i = 0; i < this.active.capacity(); i++) {
            Managed managed = this.active.get(i);
            if (managed != null && clazz.isAssignableFrom(managed.toast.getClass()) && managed.toast.getToken().equals(token))
                return (T) managed.toast;
        }

        return super.getToast(clazz, token);
    }

    /**
     * Set by clear and reset by either music-toast call below. While it is set, the now-playing
     * toast is not drawn, even with music display enabled.
     */
    private boolean musicCleared;

    @Override
    public void clear() {
        super.clear();
        this.active.clear();
        this.musicCleared = true;
        super.hideNowPlayingToast();
    }

    @Override
    public void showNowPlayingToast() {
        this.musicCleared = false;
        super.showNowPlayingToast();
    }

    @Override
    public void setMusicToastDisplayState(MusicToastDisplayState state) {
        this.musicCleared = false;
        super.setMusicToastDisplayState(state);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = this.getMinecraft();
        if (minecraft.gui.hud.isHidden()) return;
        ToastSettings settings = ToastClient.settings;

        int offset = 0;
        int[] slotOffsets = new int[this.active.capacity()];
        if (!this.queued.isEmpty() || this.active.anyVisible()) graphics.nextStratum();
        // Holds the sound events already played this frame, so several toasts that enter together
        // with the same sound play it only once.
        Set<SoundEvent> playedSounds = new HashSet<>();

        // Empty slots and short toasts still reserve a height of 32
        for (int i = 0; i < this.active.capacity(); i++) {
            // Example: slots with heights 64, empty and 20 get offsets 0, 64 and 96.
            slotOffsets[i] = offset;
            Managed managed = this.active.get(i);
            offset += managed == null ? 32 : Math.max(32, managed.toast.height());
        }

        this.active.frame(this.queued, toast -> {
            SoundEvent soundEvent = toast.getSoundEvent();

            if (soundEvent != null && playedSounds.add(soundEvent))
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(soundEvent, 1.0F, 1.0F));

            return new Managed(toast);
        }, (index, managed) -> {
            long now = Util.getMillis();
            ToastAnimation.Frame frame = managed.animation.begin(now, settings);
            if (frame.firstShow()) Toast.Visibility.SHOW.playSound(minecraft.getSoundManager());

            graphics.pose().pushMatrix();

            // The try/finally keeps the pose stack balanced even if a toast's update or rendering
            // throws.
            try {
                graphics.pose().translate(
                    ToastAnimation.x(graphics.guiWidth(), managed.toast.width(), frame.portion(), settings),
                    ToastAnimation.y(slotOffsets[index], settings));

                managed.toast.update(this, frame.fullyVisibleFor());
                managed.toast.extractRenderState(graphics, minecraft.font, frame.fullyVisibleFor());
            } finally {
                graphics.pose().popMatrix();
            }

            // The toast's wanted visibility goes to the animation, which acts on it only after the
            // forced counter passes forceTime.
            ToastAnimation.Result result = managed.animation.end(now,
                managed.toast.getWantedVisibility() == Toast.Visibility.SHOW
                    ? ToastAnimation.Visibility.SHOW : ToastAnimation.Visibility.HIDE, settings);

            if (result.visibilityChanged())
                (result.visibility() == ToastAnimation.Visibility.SHOW ? Toast.Visibility.SHOW : Toast.Visibility.HIDE)
                    .playSound(minecraft.getSoundManager());

            if (result.finished()) managed.toast.onFinishedRendering();
            return result.finished();
        });

        // The check passes log=false, so this per-frame test never prints the now-playing toast's
        // class.
        if (!this.musicCleared && minecraft.options.musicToast().get().renderToast() && this.nowPlayingToast != null
                && !(minecraft.gui.screen() instanceof PauseScreen) && !ToastClient.blocked(this.nowPlayingToast.getToast(), false))
            this.nowPlayingToast.extractRenderState(graphics, graphics.guiWidth());
    }

    private static final class Managed {
        final Toast toast;
        final ToastAnimation animation = new ToastAnimation();

        Managed(Toast toast) {
            this.toast = toast;
        }
    }
}
