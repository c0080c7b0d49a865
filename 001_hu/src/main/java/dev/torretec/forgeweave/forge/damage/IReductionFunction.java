/*
 * Computes a new damage amount from a damage container and the current damage.
 */
package dev.torretec.forgeweave.forge.damage;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float currentDamage);
}
