// Stand-in for Minecraft's GameRenderer: draws frames (nothing is drawn here).
package net.minecraft.client.renderer;

public class GameRenderer {
    private final Object mainRenderTarget = new Object();

    /** The frame buffer the game draws into. */
    public Object mainRenderTarget() { return mainRenderTarget; }
}
