// Stand-in for Minecraft's EquipmentClientInfo: how worn equipment is drawn, layer by layer.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public record EquipmentClientInfo() {
    /** One drawn layer: its texture and whether it takes the item's dye colour. */
    public record Layer(Identifier textureId, boolean usePlayerTexture) {}

    /** Which model the layers are drawn on. */
    public enum LayerType { HUMANOID, HUMANOID_LEGGINGS }
}
