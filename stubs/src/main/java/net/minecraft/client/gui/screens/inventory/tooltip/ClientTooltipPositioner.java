// Stand-in for Minecraft's ClientTooltipPositioner: where a tooltip of a size goes for a mouse position.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int width, int height);

    /** Right of and above the mouse, kept on screen. */
    ClientTooltipPositioner DEFAULT = (screenWidth, screenHeight, x, y, width, height) -> new Vector2i(
            Math.max(4, Math.min(x + 12, screenWidth - width - 4)), Math.max(4, Math.min(y - 12, screenHeight - height - 4)));
}
