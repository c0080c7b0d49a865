// Stand-in for Minecraft's ModelLayers: names of the vanilla model layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final net.minecraft.client.renderer.entity.ArmorModelSet<ModelLayerLocation> ZOMBIE_ARMOR = armor("zombie");

    private ModelLayers() {}

    /**
     * Unlike vanilla, which records each layer location in a set and throws on a duplicate, this
     * stub registers nothing.
     */
    private static ModelLayerLocation main(String name) { return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main"); }

    private static net.minecraft.client.renderer.entity.ArmorModelSet<ModelLayerLocation> armor(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new net.minecraft.client.renderer.entity.ArmorModelSet<>(new ModelLayerLocation(id, "helmet"), new ModelLayerLocation(id, "chestplate"),
                new ModelLayerLocation(id, "leggings"), new ModelLayerLocation(id, "boots"));
    }
}
