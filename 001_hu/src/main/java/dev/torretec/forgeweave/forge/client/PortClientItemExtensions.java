/*
 * Adds an armor-layer tint hook to the Forge client item extensions.
 */
package dev.torretec.forgeweave.forge.client;

import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Adds per-layer armor tinting to the client item extensions. */
public interface PortClientItemExtensions extends IClientItemExtensions {
    /**
     * By default returns the color it was given, so implementers override it only for the layers
     * they want to recolor.
     */
    default int getArmorLayerTintColor(
            ItemStack stack, EquipmentClientInfo.Layer layer, int layerIndex, int currentColor) {
        return currentColor;
    }
}
