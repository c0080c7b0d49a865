// Stand-in for Minecraft's debug screen entries: whether the F3 overlay is shown.
package net.minecraft.client.gui.components.debug;

public class DebugScreenEntryList {
    private boolean overlayVisible;

    public boolean isOverlayVisible() { return overlayVisible; }

    public void setOverlayVisible(boolean visible) { overlayVisible = visible; }
}
