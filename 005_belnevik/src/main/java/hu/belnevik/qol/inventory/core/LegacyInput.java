/*
 * Translates configured key names to integer key codes through a fixed name table, and codes back
 * to names. It also forwards key and mouse-button queries to the bound LegacyContext. The table
 * keeps insertion order, which decides the name getKeyName returns when several names share one
 * code.
 */
package hu.belnevik.qol.inventory.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LegacyInput {
	/**
	 * Other classes test these constants directly, such as KEY_LCONTROL in
	 * InvTweaksShortcutMapping. The table reuses them, so a name and its constant always yield the
	 * same code.
	 */
	public static final int KEY_1 = 0x1e;
	public static final int KEY_2 = 0x1f;
	public static final int KEY_3 = 0x20;
	public static final int KEY_4 = 0x21;
	public static final int KEY_5 = 0x22;
	public static final int KEY_6 = 0x23;
	public static final int KEY_7 = 0x24;
	public static final int KEY_8 = 0x25;
	public static final int KEY_9 = 0x26;

	public static final int KEY_NUMPAD1 = 0x59;
	public static final int KEY_NUMPAD2 = 0x5a;
	public static final int KEY_NUMPAD3 = 0x5b;
	public static final int KEY_NUMPAD4 = 0x5c;
	public static final int KEY_NUMPAD5 = 0x5d;
	public static final int KEY_NUMPAD6 = 0x5e;
	public static final int KEY_NUMPAD7 = 0x5f;
	public static final int KEY_NUMPAD8 = 0x60;
	public static final int KEY_NUMPAD9 = 0x61;
	public static final int KEY_LSHIFT = 0xe1;
	public static final int KEY_RSHIFT = 0xe5;
	public static final int KEY_LCONTROL = 0xe0;
	public static final int KEY_RMENU = 0xe6;
	private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

	static {
		// Digits and letters are stored under the bare character, so a configured KEY_A resolves
		// as A once the prefix is stripped.
		KEYS.put("0", 0x27);
		KEYS.put("1", KEY_1);
		KEYS.put("2", KEY_2);
		KEYS.put("3", KEY_3);
		KEYS.put("4", KEY_4);
		KEYS.put("5", KEY_5);
		KEYS.put("6", KEY_6);
		KEYS.put("7", KEY_7);
		KEYS.put("8", KEY_8);
		KEYS.put("9", KEY_9);
		KEYS.put("A", 0x4);
		KEYS.put("B", 0x5);
		KEYS.put("C", 0x6);
		KEYS.put("D", 0x7);
		KEYS.put("E", 0x8);
		KEYS.put("F", 0x9);
		KEYS.put("G", 0xa);
		KEYS.put("H", 0xb);
		KEYS.put("I", 0xc);
		KEYS.put("J", 0xd);
		KEYS.put("K", 0xe);
		KEYS.put("L", 0xf);
		KEYS.put("M", 0x10);
		KEYS.put("N", 0x11);
		KEYS.put("O", 0x12);
		KEYS.put("P", 0x13);
		KEYS.put("Q", 0x14);
		KEYS.put("R", 0x15);
		KEYS.put("S", 0x16);
		KEYS.put("T", 0x17);
		KEYS.put("U", 0x18);
		KEYS.put("V", 0x19);
		KEYS.put("W", 0x1a);
		KEYS.put("X", 0x1b);
		KEYS.put("Y", 0x1c);
		KEYS.put("Z", 0x1d);
		KEYS.put("F1", 0x3a);
		KEYS.put("F2", 0x3b);
		KEYS.put("F3", 0x3c);
		KEYS.put("F4", 0x3d);
		KEYS.put("F5", 0x3e);
		KEYS.put("F6", 0x3f);
		KEYS.put("F7", 0x40);
		KEYS.put("F8", 0x41);
		KEYS.put("F9", 0x42);
		KEYS.put("F10", 0x43);
		KEYS.put("F11", 0x44);
		KEYS.put("F12", 0x45);
		KEYS.put("F13", 0x68);
		KEYS.put("F14", 0x69);
		KEYS.put("F15", 0x6a);
		KEYS.put("F16", 0x6b);
		KEYS.put("F17", 0x6c);
		KEYS.put("F18", 0x6d);
		KEYS.put("F19", 0x6e);
		KEYS.put("F20", 0x6f);
		KEYS.put("F21", 0x70);
		KEYS.put("F22", 0x71);
		KEYS.put("F23", 0x72);
		KEYS.put("F24", 0x73);
		KEYS.put("NUMLOCK", 0x53);
		KEYS.put("NUMPAD0", 0x62);
		KEYS.put("NUMPAD1", KEY_NUMPAD1);
		KEYS.put("NUMPAD2", KEY_NUMPAD2);
		KEYS.put("NUMPAD3", KEY_NUMPAD3);
		KEYS.put("NUMPAD4", KEY_NUMPAD4);
		KEYS.put("NUMPAD5", KEY_NUMPAD5);
		KEYS.put("NUMPAD6", KEY_NUMPAD6);
		KEYS.put("NUMPAD7", KEY_NUMPAD7);
		KEYS.put("NUMPAD8", KEY_NUMPAD8);
		KEYS.put("NUMPAD9", KEY_NUMPAD9);
		KEYS.put("NUMPADCOMMA", 0xdc);
		KEYS.put("NUMPADENTER", 0x58);
		KEYS.put("NUMPADEQUALS", 0x67);
		KEYS.put("DOWN", 0x51);
		KEYS.put("LEFT", 0x50);
		KEYS.put("RIGHT", 0x4f);
		KEYS.put("UP", 0x52);
		KEYS.put("ADD", 0x57);
		KEYS.put("APOSTROPHE", 0x34);
		KEYS.put("BACKSLASH", 0x31);
		KEYS.put("COMMA", 0x36);
		KEYS.put("EQUALS", 0x2e);
		KEYS.put("GRAVE", 0x35);
		KEYS.put("LBRACKET", 0x2f);
		KEYS.put("MINUS", 0x2d);
		KEYS.put("MULTIPLY", 0x55);
		KEYS.put("PERIOD", 0x37);
		KEYS.put("RBRACKET", 0x30);
		KEYS.put("SEMICOLON", 0x33);
		KEYS.put("SLASH", 0x38);
		KEYS.put("SPACE", 0x2c);
		KEYS.put("TAB", 0x2b);
		KEYS.put("LALT", 0xe2);
		KEYS.put("LCONTROL", KEY_LCONTROL);
		KEYS.put("LSHIFT", KEY_LSHIFT);
		KEYS.put("LGUI", 0xe3);
		KEYS.put("RALT", KEY_RMENU);
		KEYS.put("RCONTROL", 0xe4);
		KEYS.put("RSHIFT", KEY_RSHIFT);
		KEYS.put("RGUI", 0xe7);
		KEYS.put("RETURN", 0x28);
		KEYS.put("ESCAPE", 0x29);
		KEYS.put("BACKSPACE", 0x2a);
		KEYS.put("DELETE", 0x4c);
		KEYS.put("END", 0x4d);
		KEYS.put("HOME", 0x4a);
		KEYS.put("INSERT", 0x49);
		KEYS.put("PAGEDOWN", 0x4e);
		KEYS.put("PAGEUP", 0x4b);
		KEYS.put("CAPSLOCK", 0x39);
		KEYS.put("PAUSE", 0x48);
		KEYS.put("SCROLLLOCK", 0x47);
		KEYS.put("PRINTSCREEN", 0x46);
		// Aliases copy the code of an entry registered above, so they must stay after LALT, RALT,
		// LGUI, RGUI, BACKSPACE and CAPSLOCK. Moved earlier, get would store null and getKeyIndex
		// would reject the alias as unknown.
		KEYS.put("LMENU", KEYS.get("LALT"));
		KEYS.put("RMENU", KEYS.get("RALT"));
		KEYS.put("LMETA", KEYS.get("LGUI"));
		KEYS.put("RMETA", KEYS.get("RGUI"));
		KEYS.put("BACK", KEYS.get("BACKSPACE"));
		KEYS.put("CAPITAL", KEYS.get("CAPSLOCK"));
	}

	/**
	 * Lookup is exact and case sensitive. Callers must pass the normalised name, without a KEY_
	 * prefix.
	 */
	public static int getKeyIndex(String name) {
		Integer value = KEYS.get(name);
		if (value == null)
			throw new IllegalArgumentException("Unknown configured legacy key " + name);
		return value;
	}

	public static String getKeyName(int index) {
		// Returns the first name in insertion order with that code, so an alias code gives the
		// primary name: the RMENU code yields RALT. Unmapped codes yield UNKNOWN.
		return KEYS.entrySet().stream().filter(e -> e.getValue() == index)
				.map(Map.Entry::getKey).findFirst().orElse("UNKNOWN");
	}

	public static boolean isKeyDown(int key) {
		// Requires a bound context. The base context reports every key as up unless a subclass
		// overrides keyDown.
		return LegacyContext.current().keyDown(key);
	}

	public static boolean isButtonDown(int button) {
		return LegacyContext.current().mouseDown(button);
	}

	/**
	 * Legacy buttons 1, 2 and 3 map to native 0, 2 and 1. Any other value, including 0, gives -1.
	 */
	public static int nativeMouseButton(int legacyButton) {
		return switch (legacyButton) {
			case 1 -> 0;
			case 2 -> 2;
			case 3 -> 1;
			default -> -1;
		};
	}
}
