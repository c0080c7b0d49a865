/*
 * Damage-absorption and wear arithmetic for Hexxit armor, with no game objects.
 */
package hu.belnevik.hexxitgear;

import java.util.Map;

public final class GearArmorMath {
    public static double afterSpecialAbsorption(double damage, Map<GearRules.Slot, Integer> worn) {
        if (!Double.isFinite(damage) || damage < 0) throw new IllegalArgumentException("Invalid damage");
        double absorbed = 0;
        for (var slot : worn.entrySet()) {
            // Each slot absorbs defense/22 of the damage, capped at its value plus 1. Example: 10
            // damage with chest value 2 absorbs min(3.64, 3) = 3.
            absorbed += Math.min(
                    damage * GearRules.defense(slot.getKey()) / 22.0D,
                    slot.getValue() + 1.0D
            );
        }
        return Math.max(0.0D, damage - absorbed);
    }

    public static int secondaryArmorWear(double damage) {
        return (int) Math.max(1.0D, damage / 4.0D);
    }

    private GearArmorMath() {}
}
