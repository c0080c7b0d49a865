// Stand-in for Minecraft's LayerDefinitions: the vanilla model layers, here only those the pack's renderers bake.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Holds only the zombie and zombie armor layers, as a mutable map; the four armor pieces share one
 * uninflated layer, unlike Minecraft, which inflates armor cubes over the body.
 */
public final class LayerDefinitions {
    private LayerDefinitions() {}

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        roots.put(ModelLayers.ZOMBIE, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        LayerDefinition armor = LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32);
        var zombieArmor = ModelLayers.ZOMBIE_ARMOR;
        for (ModelLayerLocation layer : List.of(zombieArmor.head(), zombieArmor.chest(), zombieArmor.legs(), zombieArmor.feet())) roots.put(layer, armor);
        return roots;
    }
}
