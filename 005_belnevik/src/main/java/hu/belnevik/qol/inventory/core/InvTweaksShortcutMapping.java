/*
 * Stores a shortcut as a list of key codes that must all be held at once. The list is built from
 * one code or from configured names resolved by LegacyInput.getKeyIndex.
 */
package hu.belnevik.qol.inventory.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InvTweaksShortcutMapping {

	private List<Integer> keysToHold = new ArrayList<Integer>();

	public InvTweaksShortcutMapping(int keyIndex) {
		this.keysToHold.add(keyIndex);
	}

	public InvTweaksShortcutMapping(String... keys) {
		for (String key : keys) {
			key = key.trim();
			// Names are normalised before lookup, so " KEY_LALT " becomes LALT and then LMENU, an
			// alias with the same code. An unknown name makes getKeyIndex throw.
			key = key.replace("KEY_", "");
			key = key.replace("ALT", "MENU");
			this.keysToHold.add(LegacyInput.getKeyIndex(key));
		}
	}

	public boolean isTriggered(Map<Integer, Boolean> keyPressed) {
		// All keys must be pressed; left control only counts when right alt is not held
		return this.keysToHold.stream().allMatch(keyCode ->
				keyCode == LegacyInput.KEY_LCONTROL ?
					(keyPressed.get(keyCode) && !LegacyInput.isKeyDown(LegacyInput.KEY_RMENU)) : keyPressed.get(keyCode)
			);
	}

	public List<Integer> getKeyCodes() {
		return keysToHold;
	}
}
