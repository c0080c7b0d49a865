// Stand-in for Minecraft's NowPlayingToast: the music track toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class NowPlayingToast extends SimpleToast {
    public NowPlayingToast() {
        super("now_playing", Component.literal("Now playing"), Long.MAX_VALUE);
    }
}
