// Stand-in for Minecraft's GuiEventListener: something on a screen that can take focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean isFocused() { return false; }

    default void setFocused(boolean focused) {}

    default boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) { return false; }

    default boolean keyPressed(net.minecraft.client.input.KeyEvent event) { return false; }

    default boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) { return false; }
}
