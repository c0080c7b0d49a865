/*
 * Just before the server starts, merges a fixed list of recipe IDs into Twilight Forest's
 * uncrafting blacklist, appending only entries that are missing and keeping existing entries in
 * their order. Nothing changes when TFConfig.reverseRecipeBlacklist is set.
 */
package hu.belnevik.hexxit26.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.config.TFConfig;

/**
 * Adds known unsafe recipe IDs to Twilight Forest's uncrafting blacklist without disabling all
 * uncrafting. IDs already listed are kept.
 */
@Mod.EventBusSubscriber(modid = "hexxit26")
public final class ReleaseRecipeExclusions {
    /**
     * Matched with contains as plain strings, so each entry must have exactly the text form used
     * in the config list to count as already present.
     */
    private static final List<String> REQUIRED = List.of(
        "ResourceKey[minecraft:recipe / aoa3:items/weapons/staves/fire_staff]",
        "ResourceKey[minecraft:recipe / aoa3:items/weapons/staves/crystik_staff]",
        "ResourceKey[minecraft:recipe / aoa3:blocks/decorative/statues/gold/gold_elusive_statue]",
        "ResourceKey[minecraft:recipe / aoa3:blocks/decorative/statues/gold/gold_shadowlord_statue]",
        "ResourceKey[minecraft:recipe / aoa3:blocks/functional/lamps/bloodstone_lamp]",
        "ResourceKey[minecraft:recipe / aoa3:items/weapons/swords/bloodstone_sword]",
        "ResourceKey[minecraft:recipe / aoa3:warlock_gem]");

    @SubscribeEvent(priority = 127)
    public static void starting(ServerAboutToStartEvent event) {
        if (TFConfig.reverseRecipeBlacklist) return;

        // Works on a mutable copy and then assigns a new immutable list, so the original list
        // object is never modified.
        var ids = new ArrayList<>(TFConfig.disableUncraftingRecipes);
        for (String required : REQUIRED) {
            if (!ids.contains(required)) ids.add(required);
        }
        TFConfig.disableUncraftingRecipes = List.copyOf(ids);
    }

    private ReleaseRecipeExclusions() {}
}
