package com.welvadex.abyssalcraft.api.entity;

/** Marks a creature that belongs to Omothol. */
public interface IOmotholEntity {
}
