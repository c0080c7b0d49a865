package com.welvadex.abyssalcraft.api.entity;

/** Marks a creature of the Dread kind: it carries the Dread plague and is immune to it. */
public interface IDreadEntity {
}
