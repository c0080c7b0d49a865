// Stand-in for the forgeweave tool mod's CombatSeam: hooks a modifier adds before and after a weapon hit.
package dev.torretec.forgeweave.api.combat;

public interface CombatSeam {
    /** Returns the damage to deal; by default unchanged. */
    default float preHit(CombatHit hit, float baseDamage, float damage) {
        return damage;
    }

    default void onHit(CombatHit hit, float dealt) {}
}
