// Stand-in for Minecraft's TutorialToast: a tutorial hint, shown with a title.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class TutorialToast extends SimpleToast {
    public TutorialToast(Component title) {
        super("tutorial", title, 5000L);
    }
}
