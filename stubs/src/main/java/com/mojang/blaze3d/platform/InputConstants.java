// Stand-in for Mojang's InputConstants: key codes and which keys are held (the stand-in window's
// keyboard state, set by the host or a test through press/release).
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    public enum Type { KEYBOARD, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
    }

    public static Key getKey(int keyCode) {
        return keyCode < 0 ? UNKNOWN : new Key(Type.KEYBOARD, keyCode);
    }

    public static boolean isKeyDown(int keyCode) {
        return HELD.contains(keyCode);
    }

    public static void press(int keyCode) { HELD.add(keyCode); }

    public static void release(int keyCode) { HELD.remove(keyCode); }

    public static void releaseAll() { HELD.clear(); }

    private InputConstants() {}
}
