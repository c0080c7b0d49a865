/*
 * Builds the extra tooltip lines, as translation keys, that explain changed recycling values for
 * an item, depending on which mods are loaded. tooltip tests the item id against a fixed order of
 * cases and returns the first matching set of lines; the recycler item instead gets summary, which
 * joins one section per active group. Everything is static and reads only the mod list and the
 * fixed id lists, and an empty list means no extra lines.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

final class EconomyPlayerInfo {
    /**
     * Exact registry ids that get the item_zero line in the fallback at the end of tooltip.
     */
    static final List<String> CHANGED_ZERO = List.of(
        "minecraft:lapis_lazuli", "minecraft:pumpkin_seeds", "minecraft:string", "minecraft:white_bed");

    /**
     * Ids that get item_previous_zero in the same fallback, checked after CHANGED_ZERO and the
     * bundle.
     */
    static final List<String> PREVIOUS_ZERO = List.of(
        "minecraft:book", "minecraft:diamond", "minecraft:diamond_sword", "minecraft:diamond_pickaxe",
        "minecraft:diamond_axe", "minecraft:diamond_shovel", "minecraft:diamond_hoe", "minecraft:diamond_spear",
        "minecraft:diamond_helmet", "minecraft:diamond_chestplate", "minecraft:diamond_leggings", "minecraft:diamond_boots");

    /**
     * Ids that receive the full drying section in tooltip while forgeweave is loaded.
     */
    static final List<String> DRYING_CHANGED = List.of(
        "hexxit26:backpack", "hexxit26:black_backpack", "hexxit26:blue_backpack", "hexxit26:cyan_backpack",
        "hexxit26:gray_backpack", "hexxit26:green_backpack", "hexxit26:light_blue_backpack",
        "hexxit26:light_gray_backpack", "hexxit26:lime_backpack", "hexxit26:magenta_backpack",
        "hexxit26:orange_backpack", "hexxit26:pink_backpack", "hexxit26:purple_backpack",
        "hexxit26:red_backpack", "hexxit26:white_backpack", "hexxit26:yellow_backpack",
        "minecraft:bundle", "minecraft:leather", "minecraft:leather_boots", "minecraft:leather_chestplate",
        "minecraft:leather_helmet", "minecraft:leather_leggings", "minecraft:saddle");

    static boolean drying() { return ModList.isLoaded("forgeweave"); }
    static boolean combat() {
        return ModList.isLoaded("hexxitgear") || ModList.isLoaded("spartanshields");
    }
    /**
     * True when any of the three groups is active; tooltip also goes on when only l2archery,
     * erebus or chisel is loaded.
     */
    static boolean enabled() {
        return ModList.isLoaded("futureminecraf") || combat() || drying();
    }

    /**
     * Sections appear in the fixed order legacy23, combat, drying, each only when its mod check
     * passes, so with no group active the list is empty.
     */
    static List<Component> summary() {
        ArrayList<Component> lines = new ArrayList<>();
        if (ModList.isLoaded("futureminecraf")) {
            lines.add(Component.translatable("lootbags.legacy23.heading"));
            lines.add(Component.translatable("lootbags.legacy23.changed_zero"));
            // The general bundle note is left out when the combat or drying group is active, as in
            // tooltip, where those groups claim minecraft:bundle before the fallback.
            if (!combat() && !drying()) lines.add(Component.translatable("lootbags.legacy23.bundle"));
            lines.add(Component.translatable("lootbags.legacy23.previous_zero"));
            lines.add(Component.translatable("lootbags.legacy23.new_items"));
            lines.add(Component.translatable("lootbags.legacy23.common_cost"));
        }
        if (combat()) {
            lines.add(Component.translatable("lootbags.combat.heading"));
            lines.add(Component.translatable("lootbags.combat.recycling"));
            lines.add(Component.translatable("lootbags.combat.decoration"));
        }
        if (drying()) {
            lines.add(Component.translatable("lootbags.drying.heading"));
            lines.add(Component.translatable("lootbags.drying.family"));
            lines.add(Component.translatable("lootbags.drying.current"));
        }
        return List.copyOf(lines);
    }

    static List<Component> tooltip(ItemStack stack) {
        // Quick exit for empty stacks and when none of the relevant mods is loaded, so no registry
        // lookup is done.
        if (stack.isEmpty() || (!enabled() && !ModList.isLoaded("l2archery")
                && !ModList.isLoaded("erebus") && !ModList.isLoaded("chisel"))) return List.of();
        // Registry key in namespace:path form, which every id comparison below uses.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (id.equals("lootbags:loot_recycler")) return summary();
        if (ModList.isLoaded("chisel") && id.equals("chisel:auto_chisel")) {
            return List.of(Component.translatable("lootbags.chisel.auto.heading"),
                Component.translatable("lootbags.chisel.auto.layout"),
                Component.translatable("lootbags.chisel.auto.io"),
                Component.translatable("lootbags.chisel.auto.power"));
        }
        // Needs both chisel and twilightforest; the forge item gets its own middle line, and every
        // chisel:paper/ id gets the paper line.
        if (ModList.isLoaded("chisel") && ModList.isLoaded("twilightforest") && (id.startsWith("chisel:paper/")
                || id.equals("forgeweave:tool_forge"))) {
            return List.of(Component.translatable("lootbags.chisel.uncraft.heading"),
                Component.translatable(id.equals("forgeweave:tool_forge")
                    ? "lootbags.chisel.uncraft.forge" : "lootbags.chisel.uncraft.paper"),
                Component.translatable("lootbags.chisel.uncraft.unchanged"));
        }
        // Whole-id match against a fixed list; reliquary:tipped_arrow gets its own reason line,
        // and all the others get the zero line.
        if (ModList.isLoaded("l2archery") && List.of("minecraft:spectral_arrow",
                "minecraft:glistering_melon_slice", "minecraft:melon_slice", "minecraft:melon",
                "minecraft:melon_seeds", "minecraft:arrow", "minecraft:tipped_arrow", "minecraft:feather",
                "minecraft:brush", "cqrepoured:golden_feather", "cqrepoured:cloud_boots", "reliquary:tipped_arrow")
                .contains(id)) {
            return List.of(Component.translatable("lootbags.l2.recycling.heading"),
                Component.translatable("lootbags.l2.recycling.reason"),
                Component.translatable(id.equals("reliquary:tipped_arrow")
                    ? "lootbags.l2.recycling.tipped_arrow" : "lootbags.l2.recycling.zero"),
                Component.translatable("lootbags.l2.recycling.unchanged"));
        }
        if (ModList.isLoaded("erebus") && List.of("minecraft:brown_mushroom", "minecraft:red_mushroom").contains(id)) {
            return List.of(Component.translatable("lootbags.erebus.recycling.heading"),
                Component.translatable("lootbags.erebus.recycling.zero"),
                Component.translatable("lootbags.erebus.recycling.block_zero"),
                Component.translatable("lootbags.erebus.recycling.uncraft"),
                Component.translatable("lootbags.erebus.recycling.unchanged"));
        }
        // Checked before the combat case, so a backpack or leather item with both groups active
        // shows the drying section.
        if (drying() && DRYING_CHANGED.contains(id)) {
            return List.of(Component.translatable("lootbags.drying.heading"),
                Component.translatable("lootbags.drying.family"),
                Component.translatable("lootbags.drying.current"));
        }
        // Prefix match, so any forgeweave:jerky_ id gets the single jerky line.
        if (drying() && id.startsWith("forgeweave:jerky_")) {
            return List.of(Component.translatable("lootbags.drying.jerky"));
        }
        // && binds tighter than ||, so hexxit26 ids count only when they also contain backpack,
        // while any hexxitgear or spartanshields id matches outright.
        if (combat() && (id.startsWith("hexxitgear:") || id.startsWith("spartanshields:")
                || id.startsWith("hexxit26:") && id.contains("backpack")
                || List.of("minecraft:leather", "minecraft:bone", "minecraft:bundle").contains(id))) {
            return List.of(Component.translatable("lootbags.combat.heading"),
                Component.translatable("lootbags.combat.recycling"));
        }
        // Fallback for everything else, where the first match wins: an id in CHANGED_ZERO never
        // gets the bundle or previous-zero key, and ids in the futureminecraf or legacy_tf_guide
        // namespaces get item_new_zero.
        String key = CHANGED_ZERO.contains(id) ? "lootbags.legacy23.item_zero"
            : id.equals("minecraft:bundle") ? "lootbags.legacy23.bundle"
            : PREVIOUS_ZERO.contains(id) ? "lootbags.legacy23.item_previous_zero"
            : id.startsWith("futureminecraf:") || id.startsWith("legacy_tf_guide:")
                ? "lootbags.legacy23.item_new_zero" : null;
        if (key == null || !ModList.isLoaded("futureminecraf")) return List.of();
        return List.of(Component.translatable("lootbags.legacy23.heading"), Component.translatable(key));
    }

    private EconomyPlayerInfo() {}
}
