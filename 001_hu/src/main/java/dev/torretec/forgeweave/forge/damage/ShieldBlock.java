package dev.torretec.forgeweave.forge.damage;

/** Result of a shield block. */
public record ShieldBlock(boolean getBlocked, float getBlockedDamage, float shieldDamage) {}
