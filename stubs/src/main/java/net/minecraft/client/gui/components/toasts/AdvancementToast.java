// Stand-in for Minecraft's AdvancementToast: an advancement made, shown with a title.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class AdvancementToast extends SimpleToast {
    public AdvancementToast(Component title) {
        super("advancement", title, 5000L);
    }
}
