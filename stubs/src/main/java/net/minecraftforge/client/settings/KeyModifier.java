// Stand-in for Forge's KeyModifier: the modifier key a binding needs held.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    CONTROL(2), SHIFT(1), ALT(4), NONE(0);

    private final int bit;

    KeyModifier(int bit) { this.bit = bit; }

    /** Whether the modifier bits of an input include this modifier (NONE: none are needed). */
    public boolean isActive(int modifiers) { return this == NONE || (modifiers & bit) != 0; }
}
