/*
 * The shared state of one damage call: its source, the current damage, the
 * reductions recorded per stage and the invulnerability ticks to give the entity afterwards
 * (20, the vanilla value, unless a listener changes it).
 */
package dev.torretec.forgeweave.forge.damage;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public final class DamageContainer {
    public enum Reduction { ARMOR }

    private final DamageSource source;
    private float newDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private int postAttackInvulnerabilityTicks = 20;

    public DamageContainer(DamageSource source, float amount) {
        this.source = source;
        this.newDamage = amount;
    }

    public DamageSource getSource() { return source; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float amount) { newDamage = amount; }
    public void setReduction(Reduction type, float amount) { reductions.put(type, amount); newDamage -= amount; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0f); }
    public int getPostAttackInvulnerabilityTicks() { return postAttackInvulnerabilityTicks; }
    public void setPostAttackInvulnerabilityTicks(int ticks) { postAttackInvulnerabilityTicks = ticks; }
}
