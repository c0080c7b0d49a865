// Stand-in for Minecraft's ToastManager: queued toasts move into up to five visible places each
// frame; each is drawn on the right edge, 32 pixels apart, until it wants to hide. Its fields are
// open the way the pack's access transformer opens them.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MusicToastDisplayState;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/**
 * Each frame it fills up to five rows from the queue, draws each visible toast at the right edge
 * 32 pixels per row, then drops those wanting HIDE; the now-playing toast shows only while the
 * music option allows. Unlike Minecraft, it plays no toast sounds, has no slide animation, and
 * every toast takes one row whatever its height.
 */
public class ToastManager {
    private final Minecraft minecraft;
    public final List<ToastInstance<?>> visibleToasts = new ArrayList<>();
    public Deque<Toast> queued = new ArrayDeque<>();
    public ToastInstance<NowPlayingToast> nowPlayingToast;
    private MusicToastDisplayState musicState;

    public ToastManager(Minecraft minecraft, Options options) {
        this.minecraft = minecraft;
        this.musicState = options.musicToast().get();
    }

    public Minecraft getMinecraft() { return minecraft; }

    public void addToast(Toast toast) {
        queued.add(toast);
    }

    @SuppressWarnings("unchecked")
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (ToastInstance<?> instance : visibleToasts)
            if (type.isAssignableFrom(instance.getToast().getClass()) && instance.getToast().getToken().equals(token))
                return (T) instance.getToast();
        for (Toast toast : queued)
            if (type.isAssignableFrom(toast.getClass()) && toast.getToken().equals(token)) return (T) toast;
        return null;
    }

    public void clear() {
        visibleToasts.clear();
        queued.clear();
    }

    public void showNowPlayingToast() {
        if (nowPlayingToast == null) nowPlayingToast = new ToastInstance<>(this, new NowPlayingToast());
    }

    public void hideNowPlayingToast() {
        nowPlayingToast = null;
    }

    public void setMusicToastDisplayState(MusicToastDisplayState state) {
        musicState = state;
    }

    public void update() {
        visibleToasts.forEach(ToastInstance::update);
        if (nowPlayingToast != null) nowPlayingToast.update();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        while (visibleToasts.size() < 5 && !queued.isEmpty()) visibleToasts.add(new ToastInstance<>(this, queued.removeFirst()));
        for (int i = 0; i < visibleToasts.size(); i++) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(0, i * 32);
            visibleToasts.get(i).extractRenderState(graphics, graphics.guiWidth());
            graphics.pose().popMatrix();
        }
        visibleToasts.removeIf(instance -> instance.getToast().getWantedVisibility() == Toast.Visibility.HIDE);
        if (nowPlayingToast != null && musicState.renderToast()) nowPlayingToast.extractRenderState(graphics, graphics.guiWidth());
    }

    public static final class ToastInstance<T extends Toast> {
        private final ToastManager manager;
        private final T toast;
        private final long shown = Util.getMillis();

        ToastInstance(ToastManager manager, T toast) {
            this.manager = manager;
            this.toast = toast;
        }

        public T getToast() { return toast; }

        public void update() {
            toast.update(manager, Util.getMillis() - shown);
        }

        public void extractRenderState(GuiGraphicsExtractor graphics, int guiWidth) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(guiWidth - toast.width(), 0);
            toast.extractRenderState(graphics, manager.getMinecraft().font, Util.getMillis() - shown);
            graphics.pose().popMatrix();
        }
    }
}
