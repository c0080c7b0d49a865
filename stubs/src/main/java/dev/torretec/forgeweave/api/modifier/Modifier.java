// Stand-in for the forgeweave tool mod's Modifier: what a tool modifier does, by level.
package dev.torretec.forgeweave.api.modifier;

import dev.torretec.forgeweave.api.combat.CombatSeam;

import java.util.Optional;

public interface Modifier {
    default float durabilityNegationChance(int level) {
        return 0F;
    }

    default boolean armorOnly() {
        return false;
    }

    default boolean appliesToLaunchers() {
        return true;
    }

    default Optional<CombatSeam> combatSeam(int level) {
        return Optional.empty();
    }
}
