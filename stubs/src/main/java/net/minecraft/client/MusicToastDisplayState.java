// Stand-in for Minecraft's MusicToastDisplayState: whether the now-playing toast is drawn.
package net.minecraft.client;

public enum MusicToastDisplayState {
    NEVER(false), PAUSE(false), PAUSE_AND_TOAST(true);

    private final boolean renderToast;

    MusicToastDisplayState(boolean renderToast) {
        this.renderToast = renderToast;
    }

    public boolean renderToast() { return renderToast; }
}
