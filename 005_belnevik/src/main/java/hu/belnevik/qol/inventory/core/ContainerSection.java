/*
 * Names the slot groups a container manager can expose; INVENTORY overlaps the hotbar and main-row
 * sections.
 */
package hu.belnevik.qol.inventory.core;

public enum ContainerSection {
    INVENTORY, INVENTORY_HOTBAR, INVENTORY_NOT_HOTBAR, CHEST,
    CRAFTING_IN, CRAFTING_IN_PERSISTENT, CRAFTING_OUT, ARMOR,
    FURNACE_IN, FURNACE_OUT, FURNACE_FUEL, ENCHANTMENT,
    BREWING_BOTTLES, BREWING_INGREDIENT;
}
