// Stand-in for Minecraft's EquipmentAssetManager: the loaded equipment assets by key (MISSING for unknown ones).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;

public class EquipmentAssetManager {
    public static final EquipmentClientInfo MISSING = new EquipmentClientInfo();
    private final Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> assets = new HashMap<>();

    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> key) { return assets.getOrDefault(key, MISSING); }
}
