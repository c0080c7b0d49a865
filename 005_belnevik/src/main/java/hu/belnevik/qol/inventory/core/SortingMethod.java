package hu.belnevik.qol.inventory.core;

/** Supported local chest sorting methods. */
public enum SortingMethod { DEFAULT, VERTICAL, HORIZONTAL, INVENTORY, EVEN_STACKS }
