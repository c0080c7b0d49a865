// Stand-in for Minecraft's ModelManager: the baked item and block-state models (the stand-in bakes none,
// so every lookup gives the missing model).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ModelManager {
    private final ItemModel missingModel = new ItemModel() {};
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();
    /**
     * Unlike Minecraft, no block-state models are baked; the map starts empty, and the model given
     * with it has no parts and a particle sprite covering the whole atlas.
     */
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet(new HashMap<>(), new BlockStateModel() {
        @Override public Material.Baked particleMaterial() { return new Material.Baked(new net.minecraft.client.renderer.texture.TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F)); }
        @Override public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {}
    });

    public Map<Identifier, ItemModel> getItemModels() { return itemModels; }

    public ItemModel getItemModel(Identifier id) { return itemModels.getOrDefault(id, missingModel); }

    public ItemModel getMissingModel() { return missingModel; }

    public BlockStateModelSet getBlockStateModelSet() { return blockStateModels; }
}
