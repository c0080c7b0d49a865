// Stand-in for the inventory mod's (org.anti_ad) hotkeys: the sort key, R by default (key code 21).
package org.anti_ad.mc.ipnext.config;

import java.util.ArrayList;
import java.util.List;

public final class Hotkeys {
    public static final Hotkeys INSTANCE = new Hotkeys();
    private final Hotkey sortInventory = new Hotkey("R", 21);

    public Hotkey getSORT_INVENTORY() { return sortInventory; }

    public static final class Hotkey {
        private final Keybind main;

        Hotkey(String name, int code) {
            main = new Keybind(name, code);
        }

        public Keybind getMainKeybind() { return main; }
    }

    public static final class Keybind {
        private final String name;
        private final List<Integer> keyCodes = new ArrayList<>();

        Keybind(String name, int code) {
            this.name = name;
            keyCodes.add(code);
        }

        public String getDisplayText() { return name; }

        /** The codes that must all be held; editable like the mod's own key setting. */
        public List<Integer> getKeyCodes() { return keyCodes; }
    }
}
