// Stand-in for LWJGL's GLFW: the key codes the pack names.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_RELEASE = 0;

    private GLFW() {}

    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_MOUSE_BUTTON_4 = 3;
}
