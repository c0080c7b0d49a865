// Stand-in for Minecraft's EquipmentClientInfo: how worn equipment is drawn, layer by layer.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public record EquipmentClientInfo() {
    /** One drawn layer: its texture and whether it takes the item's dye colour. */
    public record Layer(Identifier textureId, boolean usePlayerTexture) {
        /** The texture for the model: textures/entity/equipment/<layer type>/<path>.png. */
        public Identifier getTextureLocation(LayerType type) {
            return Identifier.fromNamespaceAndPath(textureId.getNamespace(), "textures/entity/equipment/" + type.name().toLowerCase(java.util.Locale.ROOT) + "/" + textureId.getPath() + ".png");
        }
    }

    /** The layers drawn on the model (this stand-in holds none). */
    public java.util.List<Layer> getLayers(LayerType type) { return java.util.List.of(); }

    /** Which model the layers are drawn on. */
    public enum LayerType { HUMANOID, HUMANOID_LEGGINGS }
}
