package com.welvadex.abyssalcraft.api.entity;

/** Marks a creature of the Coralium kind: it carries the Coralium plague and is immune to it. */
public interface ICoraliumEntity {
}
