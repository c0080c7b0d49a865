// Stand-in for Minecraft's ClientTooltipComponent: one line of a tooltip with its size.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public interface ClientTooltipComponent {
    int getWidth(Font font);

    int getHeight(Font font);

    static ClientTooltipComponent create(Component text) {
        return new ClientTooltipComponent() {
            @Override public int getWidth(Font font) { return font.width(text); }
            @Override public int getHeight(Font font) { return 10; }
        };
    }
}
