// Stand-in for Minecraft's MouseButtonEvent: a mouse click at a screen position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() { return buttonInfo.button(); }

    @Override public int modifiers() { return buttonInfo.modifiers(); }
}
