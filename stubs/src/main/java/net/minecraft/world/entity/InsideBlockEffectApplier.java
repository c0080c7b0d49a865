// Stand-in for Minecraft's InsideBlockEffectApplier: collects effects of blocks an entity is inside
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    /** Applies nothing. */
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {};
}
